/*
 * Builds one telephony stack preset for a SIP system when the class is initialized and hands it
 * out through getInstance. The static block takes the default pages options from the preset
 * builder and works through them one page at a time. For each page it copies the current options
 * into a new builder, changes a few settings, builds the result and stores it back into the pages
 * builder. Only after every page is stored are the pages put into the preset builder and the
 * preset built. The private helpers supply the fixed remote SIP domain, the selectable regions
 * and, for each region, a list of named SIP load balancer targets.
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
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.ZoomPhonePremisePeeringPbxUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Holder with a private constructor and only static members, so callers reach the preset through
 * getInstance.
 */
public final class SipSystemZoomPhonePremisePeeringPbxPreset {

    /**
     * Assigned once, at the end of the static block; if any step before it throws, class
     * initialization fails with ExceptionInInitializerError and later uses of the class fail too.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // configure SIP system
        final TelephonyStackPreset.Builder presetBuilder
                = TelephonyStackPreset.Builder.newSipSystemInstance(
                        ZoomPhonePremisePeeringPbxUtils.NAME,
                        "Zoom Phone Premise Peering");
        // configure pages
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // configure network controller page
        final NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder
                = pagesOptionsBuilder.getNetworkController().newBuilder();
        // no NetworkController DNS queries needed
        networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(false);
        // build and set network controller page options
        pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());

        // configure port page
        final PortsPageOptions.Builder portsPageOptionsBuilder
                = pagesOptionsBuilder.getPorts().newBuilder();
        // make transport port invisible
        portsPageOptionsBuilder.setTransportPortVisible(false);
        // build and set ports page options
        pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

        // configure remote sip domain page
        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder
                = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // Fills the remote SIP domain with the fixed value built by getRemoteSipDomainSipDomain.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        // An empty set names no SIP interconnection type for which this page is visible, while the
        // domain set above still goes into the page options.
        remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(
                ImmutableSet.of());
        // build and set remote sip domain page options
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        // configure NAT traversal page
        final NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder
                = pagesOptionsBuilder.getNatTraversal().newBuilder();
        // makes NAT traversal page visible
        natTraversalPageOptionsBuilder.setVisible(true);
        // build and set nat traversal page options
        pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());

        // configure sip interconnection page
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder
                = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // sip interconnection type to trunk
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        // makes sip interconnection page invisible
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        // build and set sip interconnection page options
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // configure certificate and private key page
        final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder
                = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
        // allow import
        certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
        // Besides being visible, the page is marked activated; the next three calls narrow it to
        // importing an existing certificate and private key, with enrollment and self-signed
        // generation both turned off.
        certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
        // no default auto enrollment needed
        certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
        // no default self-signed certificate option
        certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
        // import certificate and private key as default
        certificateAndPrivateKeyPageOptionsBuilder
                .setModeDefault(
                        CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
        // build and set certificate and private key page options
        pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

        // configure certificate chain page
        final CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder
                = pagesOptionsBuilder.getCertificateChain().newBuilder();
        // allow import
        certificateChainPageOptionsBuilder.setVisible(true);
        // build and set certificate chain page options
        pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());

        // configure whitelist page
        final WhitelistPageOptions.Builder whitelistPageOptionsBuilder
                = pagesOptionsBuilder.getWhitelist().newBuilder();
        // makes whitelist page conditional
        whitelistPageOptionsBuilder.setVisibleForSipInterconnections(
                ImmutableSet.of());
        // Visibility is the empty set but activation covers TRUNK, which is the type fixed on the
        // hidden SIP interconnection page above, so the whitelist is activated without being
        // listed as visible for any type.
        whitelistPageOptionsBuilder.setActivatedForSipInterconnections(
                ImmutableSet.of(SipInterconnectionType.TRUNK));
        // build and set whitelist page options
        pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

        // configure select region page
        final RegionPageOptions.Builder regionPageOptionsBuilder
                = pagesOptionsBuilder.getRegionPageOptions().newBuilder();
        // make the page visible
        regionPageOptionsBuilder.setPageVisible(true);
        // represent all regions
        regionPageOptionsBuilder.setRegionsVisible(getRegionDescriptions().keySet());
        // description of page
        regionPageOptionsBuilder.setDescription(
                "Select the zoom datacenter region which is assigned to your account.");
        // region descriptions
        regionPageOptionsBuilder.setRegionDescription(getRegionDescriptions());
        // build and set region page options
        pagesOptionsBuilder.setRegionPageOptions(regionPageOptionsBuilder.build());

        // configure siplb targets page
        final SiplbTargetsPageOptions.Builder siplbTargetsPageOptionsBuilder
                = pagesOptionsBuilder.getSiplbTargets().newBuilder();
        // region specific SIP load balancer targets
        siplbTargetsPageOptionsBuilder.setRegionSpecificTargets(getRegionTargets());
        // make the page visible
        siplbTargetsPageOptionsBuilder.setVisible(true);
        // build and set siplb targets options
        pagesOptionsBuilder.setSiplbTargets(siplbTargetsPageOptionsBuilder.build());

        // build and set pages options
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Must follow setPages above: each page change sits in pagesOptionsBuilder until that
        // call, so building earlier would give a preset with the pages it started with.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same INSTANCE object on each call; the first call runs the static block if the
     * class is not yet initialized.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a new SipDomainOptions with only its IRI set, a fixed sip URI; called once, from the
     * static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder
                .newInstance()
                .setIri("sip:zoom.us")
                .build();
    }

    /**
     * Builds a fresh map on each call, and the static block calls it twice: once for the key set,
     * which becomes the visible regions, and once for the descriptions. ImmutableMap keeps
     * insertion order, so the keys iterate as NA, EMEA, AUS, APAC, LATAM, CHINA, JAPAN, OTHER,
     * each with an empty description. Putting a Region twice makes build throw
     * IllegalArgumentException, which would fail class initialization.
     */
    private static ImmutableMap<Region, String> getRegionDescriptions() {
        final ImmutableMap.Builder<Region, String> regionDescriptionsBuilder
                = ImmutableMap.builder();
        regionDescriptionsBuilder.put(Region.NA, "");
        regionDescriptionsBuilder.put(Region.EMEA, "");
        regionDescriptionsBuilder.put(Region.AUS, "");
        regionDescriptionsBuilder.put(Region.APAC, "");
        regionDescriptionsBuilder.put(Region.LATAM, "");
        regionDescriptionsBuilder.put(Region.CHINA, "");
        regionDescriptionsBuilder.put(Region.JAPAN, "");
        // OTHER is selectable here but has no key in the map built by getRegionTargets.
        regionDescriptionsBuilder.put(Region.OTHER, "");
        return regionDescriptionsBuilder.build();
    }

    /**
     * Maps each region to an ordered list of SIP IRIs, each paired with a short label. One builder
     * variable is reused, but it is pointed at a fresh SiplbTargetAndNameList builder before each
     * region, so one region's entries do not carry into the next. As built: NA has 3 targets,
     * LATAM 2, EMEA 2, AUS 2, APAC 2, CHINA 1, JAPAN 2. A repeated region key makes build throw
     * during class initialization.
     */
    private static ImmutableMap<Region, SiplbTargetAndNameList> getRegionTargets() {
        final ImmutableMap.Builder<Region, SiplbTargetAndNameList> mapBuilder
                = ImmutableMap.builder();

        SiplbTargetAndNameList.Builder targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:162.12.233.59"), "SC"));
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:162.12.232.59"), "NY"));
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:162.12.235.85"), "DV"));
        // The NA list is built and stored before the variable is reassigned below; its target
        // order is the order of the add calls.
        mapBuilder.put(Region.NA, targetListBuilder.build());

        // Starting a new builder here is what keeps the three NA targets out of the LATAM list.
        targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:64.211.144.247"), "SP"));
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:149.137.69.247"), "QR"));

        mapBuilder.put(Region.LATAM, targetListBuilder.build());

        targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:213.19.144.198"), "AM"));
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:213.244.140.198"), "FR"));

        mapBuilder.put(Region.EMEA, targetListBuilder.build());

        targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:103.122.166.248"), "SY"));
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:103.122.167.248"), "ME"));

        mapBuilder.put(Region.AUS, targetListBuilder.build());

        targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:149.137.41.246"), "SG"));
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:207.226.132.198"), "TY"));

        mapBuilder.put(Region.APAC, targetListBuilder.build());

        targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:209.9.211.198"), "HK"));

        // CHINA is the only region whose list holds a single target.
        mapBuilder.put(Region.CHINA, targetListBuilder.build());

        targetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:149.137.25.246"), "OS"));
        // Repeats the IRI and label of the second APAC entry; repeats across regions are allowed
        // because only the region keys must be unique.
        targetListBuilder.add(
                SiplbTargetAndName.newInstance(
                        SipsnIri.newInstance("sip:207.226.132.198"), "TY"));

        mapBuilder.put(Region.JAPAN, targetListBuilder.build());

        // Insertion order here is NA, LATAM, EMEA, AUS, APAC, CHINA, JAPAN, which differs from the
        // order in getRegionDescriptions.
        return mapBuilder.build();
    }

    /**
     * Private and empty so no instances are made; the preset is reached only through getInstance.
     */
    private SipSystemZoomPhonePremisePeeringPbxPreset() {
        // private to avoid instantiation
    }

}
