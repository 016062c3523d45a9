/*
 * Builds one immutable telephony stack preset for a SIP system, once, when the class is
 * initialized, and hands it out through getInstance. The static initializer starts from the
 * defaults that newSipSystemInstance supplies and adjusts one page at a time. For each page it
 * takes the current page options, derives a builder from them, changes a few flags, and writes the
 * built result back into the shared pages builder. Three private helpers supply fixed data: the
 * remote SIP domain, the regions and their descriptions for the region page, and a per-region list
 * of SIPLB targets. The pages object is built only after every page has been set, and the preset
 * is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.RegionPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipTransportPageOptions;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.ZoomPhonePremisePeeringPbxUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Holder class with no instances; all of its state lives in the static INSTANCE field.
 */
public final class SipSystemZoomPhonePremisePeeringPbxPreset {

	/**
	 * Assigned exactly once, by the static block below. The JVM runs that block before getInstance
	 * can return, so callers never see null; if the block throws, class initialization fails
	 * instead.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The first argument is the name constant from the utils class and the second is the
		// readable label. Any page option not changed below keeps whatever this factory set.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
				ZoomPhonePremisePeeringPbxUtils.NAME, "Zoom Phone Premise Peering");

		// Every page edit goes through this one builder. The edits only reach the preset when this
		// builder is built and passed to setPages near the end.
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder
				.getNetworkController().newBuilder();

		// Switches off domain-name querying for new instances; the other network controller
		// options keep their derived values.
		networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(false);

		pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());

		SipTransportPageOptions.Builder sipTransportPageOptionsBuilder = pagesOptionsBuilder.getSipTransport()
				.newBuilder();

		// Hides the SIP transport page, and the next block hides the transport port field on the
		// ports page, so neither is offered for editing in this preset.
		sipTransportPageOptionsBuilder.setVisible(false);

		pagesOptionsBuilder.setSipTransport(sipTransportPageOptionsBuilder.build());

		PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

		portsPageOptionsBuilder.setTransportPortVisible(false);

		pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
				.newBuilder();

		// Fixes the remote SIP domain to the IRI built by getRemoteSipDomainSipDomain. The empty
		// set passed next marks the page as visible for no interconnection type.
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

		remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder = pagesOptionsBuilder.getNatTraversal()
				.newBuilder();

		// Keeps the NAT traversal page shown to the user.
		natTraversalPageOptionsBuilder.setVisible(true);

		pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());

		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
				.getSipInterconnection().newBuilder();

		// The interconnection type is fixed to TRUNK and its page is hidden. TRUNK is also the one
		// type for which the whitelist below is activated, so the two settings must stay in step.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

		sipInterconnectionPageOptionsBuilder.setVisible(false);

		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder
				.getCertificateAndPrivateKey().newBuilder();

		// The certificate page is shown and activated, with both enrollment and self-signed
		// generation switched off. Its default mode is importing an existing certificate and
		// private key.
		certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);

		certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);

		certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);

		certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);

		certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);

		pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

		CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder
				.getCertificateChain().newBuilder();

		// The certificate chain page is shown alongside the certificate and key page.
		certificateChainPageOptionsBuilder.setVisible(true);

		pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());

		WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();

		// The whitelist is visible for no interconnection type but activated for TRUNK, which
		// matches the fixed interconnection type set above.
		whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

		whitelistPageOptionsBuilder.setActivatedForSipInterconnections(ImmutableSet.of(SipInterconnectionType.TRUNK));

		pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

		RegionPageOptions.Builder regionPageOptionsBuilder = pagesOptionsBuilder
				.getRegionPageOptions()
				.newBuilder();

		regionPageOptionsBuilder.setPageVisible(true);

		// The regions offered are the keys of getRegionDescriptions in insertion order, from US
		// first to OTHER last. The same map supplies their descriptions. The helper is called
		// twice and builds two equal maps, so both calls must keep returning the same keys.
		regionPageOptionsBuilder.setRegionsVisible(getRegionDescriptions().keySet());

		regionPageOptionsBuilder.setDescription("Select the zoom datacenter region which is assigned to your account.");

		regionPageOptionsBuilder.setRegionDescription(getRegionDescriptions());

		pagesOptionsBuilder.setRegionPageOptions(regionPageOptionsBuilder.build());

		SiplbTargetsPageOptions.Builder siplbTargetsPageOptionsBuilder = pagesOptionsBuilder
				.getSiplbTargets()
				.newBuilder();

		// Each region key here maps to a list of two targets. CHINA and OTHER are offered on the
		// region page but have no entry in this map.
		siplbTargetsPageOptionsBuilder.setRegionSpecificTargets(getRegionTargets());

		siplbTargetsPageOptionsBuilder.setVisible(true);

		pagesOptionsBuilder.setSiplbTargets(siplbTargetsPageOptionsBuilder.build());

		// The built pages replace the preset's pages only here, after every page setter above has
		// run.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the same preset object on every call.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		// Unlike the SIPLB targets below, this IRI names a host rather than an IP address.
		return SipDomainOptions.Builder.newInstance().setIri("sip:zoom.us").build();
	}

	/**
	 * The keys decide which regions the region page lists and in what order, since ImmutableMap
	 * keeps insertion order. Putting the same Region twice would make build throw
	 * IllegalArgumentException.
	 */
	private static ImmutableMap<Region, String> getRegionDescriptions() {

		ImmutableMap.Builder<Region, String> regionDescriptionsBuilder = ImmutableMap.builder();

		// Every value is an empty string, so only the keys and their order carry information.
		regionDescriptionsBuilder.put(Region.US, "");
		regionDescriptionsBuilder.put(Region.EU, "");
		regionDescriptionsBuilder.put(Region.ANZ, "");
		regionDescriptionsBuilder.put(Region.APAC, "");
		regionDescriptionsBuilder.put(Region.LATAM, "");
		regionDescriptionsBuilder.put(Region.CHINA, "");
		regionDescriptionsBuilder.put(Region.JAPAN, "");
		regionDescriptionsBuilder.put(Region.OTHER, "");

		return regionDescriptionsBuilder.build();
	}

	/**
	 * Builds, for six regions, an ordered list of two SIPLB targets each. Every target pairs a SIP
	 * IRI with a short label.
	 */
	private static ImmutableMap<Region, SiplbTargetAndNameList> getRegionTargets() {

		ImmutableMap.Builder<Region, SiplbTargetAndNameList> mapBuilder = ImmutableMap.builder();

		// US

		SiplbTargetAndNameList.Builder usTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		usTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:144.195.121.212"), "SJC"));
		usTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:206.247.121.212"), "IAD"));

		mapBuilder.put(Region.US, usTargetListBuilder.build());

		// EU

		SiplbTargetAndNameList.Builder euTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		euTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.0.84"), "AMS"));
		euTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.32.84"), "FRA"));

		mapBuilder.put(Region.EU, euTargetListBuilder.build());

		// ANZ

		SiplbTargetAndNameList.Builder anzTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		anzTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.96.84"), "SYD"));
		anzTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.64.84"), "MEL"));

		mapBuilder.put(Region.ANZ, anzTargetListBuilder.build());

		// APAC

		SiplbTargetAndNameList.Builder apacTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		// APAC and JAPAN share the NRT target. It is the second entry for APAC and the first for
		// JAPAN.
		apacTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:170.114.156.212"), "SIN"));
		apacTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:170.114.185.212"), "NRT"));

		mapBuilder.put(Region.APAC, apacTargetListBuilder.build());

		// JAPAN

		SiplbTargetAndNameList.Builder japanTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		japanTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:170.114.185.212"), "NRT"));
		japanTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:147.124.96.84"), "KIX"));

		mapBuilder.put(Region.JAPAN, japanTargetListBuilder.build());

		// LATAM

		SiplbTargetAndNameList.Builder latamTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		// The first LATAM entry reuses the IAD target from the US list with the same IRI.
		latamTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:206.247.121.212"), "IAD"));
		latamTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.128.100"), "QRO"));

		mapBuilder.put(Region.LATAM, latamTargetListBuilder.build());

		// The map has no entry for CHINA or OTHER, so a get for those regions on the returned map
		// yields null.
		return mapBuilder.build();
	}

	/**
	 * Private, so the class is never instantiated and getInstance is the only way to reach the
	 * preset.
	 */
	private SipSystemZoomPhonePremisePeeringPbxPreset() {
		super();
	}
}
