/*
 * Builds one immutable telephony stack preset for a SIP system, once, at class initialization, and
 * exposes it through getInstance. Its page flags, remote SIP domain and target labels match the
 * sibling premise peering preset in this package. It differs in the name and label passed to
 * newSipSystemInstance, in leaving CHINA out of the region list, and in the IRIs of most targets.
 * The static block derives a builder from each page's current options, edits it, and stores the
 * built result back, then builds the pages and finally the preset.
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
import de.galberex.anfe.node_wizard.algorithms.ZoomPhoneProviderExchangeUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Static holder with no instances; the preset lives in INSTANCE.
 */
public final class SipSystemZoomPhoneProviderExchangePreset {

	/**
	 * Set once by the static block. If that block throws, class initialization fails and no
	 * instance is ever published.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The utils constant supplies the internal name and the second argument the display label.
		// Options left untouched below keep this factory's defaults.
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
				ZoomPhoneProviderExchangeUtils.NAME, "Zoom Phone Provider Exchange");

		// Collects every page edit; none of them take effect until this builder is built and set
		// on the preset.
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder
				.getNetworkController().newBuilder();

		// Switches off domain-name querying for new instances on the network controller page.
		networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(false);

		pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());

		SipTransportPageOptions.Builder sipTransportPageOptionsBuilder = pagesOptionsBuilder.getSipTransport()
				.newBuilder();

		// The SIP transport page and, further down, the transport port field are both hidden.
		sipTransportPageOptionsBuilder.setVisible(false);

		pagesOptionsBuilder.setSipTransport(sipTransportPageOptionsBuilder.build());

		PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

		portsPageOptionsBuilder.setTransportPortVisible(false);

		pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

		RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
				.newBuilder();

		// The remote domain comes from getRemoteSipDomainSipDomain. The empty set marks its page
		// as visible for no interconnection type.
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

		remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder = pagesOptionsBuilder.getNatTraversal()
				.newBuilder();

		natTraversalPageOptionsBuilder.setVisible(true);

		pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());

		SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
				.getSipInterconnection().newBuilder();

		// Fixes the interconnection to TRUNK with its page hidden; the whitelist below is
		// activated for this same type.
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

		sipInterconnectionPageOptionsBuilder.setVisible(false);

		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder
				.getCertificateAndPrivateKey().newBuilder();

		// The certificate page is shown and activated with enrollment and self-signed generation
		// disabled. Its default mode imports an existing certificate and private key.
		certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);

		certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);

		certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);

		certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);

		certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);

		pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

		CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder
				.getCertificateChain().newBuilder();

		certificateChainPageOptionsBuilder.setVisible(true);

		pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());

		WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();

		// Visible for no interconnection type, yet activated for TRUNK.
		whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

		whitelistPageOptionsBuilder.setActivatedForSipInterconnections(ImmutableSet.of(SipInterconnectionType.TRUNK));

		pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

		RegionPageOptions.Builder regionPageOptionsBuilder = pagesOptionsBuilder
				.getRegionPageOptions()
				.newBuilder();

		regionPageOptionsBuilder.setPageVisible(true);

		// The regions come from the description map's keys in insertion order, and the same map
		// gives their descriptions. The helper runs twice, once for each use.
		regionPageOptionsBuilder.setRegionsVisible(getRegionDescriptions().keySet());

		regionPageOptionsBuilder.setDescription("Select the zoom datacenter region which is assigned to your account.");

		regionPageOptionsBuilder.setRegionDescription(getRegionDescriptions());

		pagesOptionsBuilder.setRegionPageOptions(regionPageOptionsBuilder.build());

		SiplbTargetsPageOptions.Builder siplbTargetsPageOptionsBuilder = pagesOptionsBuilder
				.getSiplbTargets()
				.newBuilder();

		// Provides a target list per region; OTHER is offered on the region page without a
		// matching entry here.
		siplbTargetsPageOptionsBuilder.setRegionSpecificTargets(getRegionTargets());

		siplbTargetsPageOptionsBuilder.setVisible(true);

		pagesOptionsBuilder.setSiplbTargets(siplbTargetsPageOptionsBuilder.build());

		// Must follow every page setter above, because the pages are built at this point.
		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Always returns the single preset built during class initialization.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		// The same remote domain IRI as the sibling preset.
		return SipDomainOptions.Builder.newInstance().setIri("sip:zoom.us").build();
	}

	/**
	 * The keys and their insertion order decide the listed regions. A duplicate key would make
	 * build throw IllegalArgumentException.
	 */
	private static ImmutableMap<Region, String> getRegionDescriptions() {

		ImmutableMap.Builder<Region, String> regionDescriptionsBuilder = ImmutableMap.builder();

		regionDescriptionsBuilder.put(Region.US, "");
		regionDescriptionsBuilder.put(Region.EU, "");
		regionDescriptionsBuilder.put(Region.ANZ, "");
		regionDescriptionsBuilder.put(Region.APAC, "");
		regionDescriptionsBuilder.put(Region.LATAM, "");
		// CHINA is absent, so seven regions are listed and OTHER is the only one without a target
		// list.
		regionDescriptionsBuilder.put(Region.JAPAN, "");
		regionDescriptionsBuilder.put(Region.OTHER, "");

		return regionDescriptionsBuilder.build();
	}

	/**
	 * Six regions, each with two SIPLB targets carrying the same labels as the sibling preset but
	 * mostly different IRIs.
	 */
	private static ImmutableMap<Region, SiplbTargetAndNameList> getRegionTargets() {

		ImmutableMap.Builder<Region, SiplbTargetAndNameList> mapBuilder = ImmutableMap.builder();

		// US

		SiplbTargetAndNameList.Builder usTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		usTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:144.195.121.228"), "SJC"));
		usTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:206.247.121.228"), "IAD"));

		mapBuilder.put(Region.US, usTargetListBuilder.build());

		// EU

		SiplbTargetAndNameList.Builder euTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		euTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.0.100"), "AMS"));
		euTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.32.100"), "FRA"));

		mapBuilder.put(Region.EU, euTargetListBuilder.build());

		// ANZ

		SiplbTargetAndNameList.Builder anzTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		anzTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.96.100"), "SYD"));
		anzTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.64.100"), "MEL"));

		mapBuilder.put(Region.ANZ, anzTargetListBuilder.build());

		// APAC

		SiplbTargetAndNameList.Builder apacTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		// APAC's second target and JAPAN's first use the same NRT IRI.
		apacTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:170.114.156.228"), "SIN"));
		apacTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:170.114.185.228"), "NRT"));

		mapBuilder.put(Region.APAC, apacTargetListBuilder.build());

		// JAPAN

		SiplbTargetAndNameList.Builder japanTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		japanTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:170.114.185.228"), "NRT"));
		japanTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:147.124.96.100"), "KIX"));

		mapBuilder.put(Region.JAPAN, japanTargetListBuilder.build());

		// LATAM

		SiplbTargetAndNameList.Builder latamTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();

		// LATAM's first entry repeats the US IAD target. The QRO entry has the same IRI as in the
		// sibling preset.
		latamTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:206.247.121.228"), "IAD"));
		latamTargetListBuilder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:159.124.128.100"), "QRO"));

		mapBuilder.put(Region.LATAM, latamTargetListBuilder.build());

		// A get for OTHER on this map returns null, since no list is put for it.
		return mapBuilder.build();
	}

	/**
	 * Private constructor; the class is used only through getInstance.
	 */
	private SipSystemZoomPhoneProviderExchangePreset() {
		super();
	}
}
