/*
 * Builds, once at class load, a telephony stack preset whose wizard pages are tailored to one
 * hosted contact-center service. The static initializer takes the preset builder's pages options,
 * then edits and sets back one page's options after another. It hides the transport port and the
 * interconnection choice, fixes the remote SIP domain, and forces certificate import rather than
 * enrollment or self-signing. It also turns the whitelist on for trunks and offers a region page
 * whose choices map to SIP load balancer targets. The private helpers supply the fixed domain, the
 * region descriptions and the per-region target lists.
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
import de.galberex.anfe.node_wizard.algorithms.ZoomContactCenterUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class SipSystemZoomContactCenterPreset {
   /**
    * Written once by the static initializer and shared by all callers of getInstance.
    */
   private static final TelephonyStackPreset INSTANCE;

   static {
      // The preset name comes from ZoomContactCenterUtils.NAME instead of a literal identifier, so
      // that constant must hold a value when this class initializes.
      TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset
            .Builder.newSipSystemInstance(ZoomContactCenterUtils.NAME, "Zoom Contact Center");

      // Every page edit below goes into this builder, and it is stored on the preset only once,
      // near the end. A page set after that point would be lost.
      final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

      final NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder
            .getNetworkController().newBuilder();
      // New network controller instances are told not to query domain names.
      networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(false);
      pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());

      final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
      portsPageOptionsBuilder.setTransportPortVisible(false);
      pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

      // The remote SIP domain is preset by getRemoteSipDomainSipDomain, and the empty set lists no
      // interconnection type for which the page is shown.
      final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
      remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
      pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

      final NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder = pagesOptionsBuilder
            .getNatTraversal().newBuilder();
      natTraversalPageOptionsBuilder.setVisible(true);
      pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());

      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
            .getSipInterconnection().newBuilder();
      sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
      // The interconnection type is fixed to TRUNK and its page hidden, so every node built from
      // this preset is a trunk.
      sipInterconnectionPageOptionsBuilder.setVisible(false);
      pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

      final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder
            .getCertificateAndPrivateKey().newBuilder();
      // The certificate page is shown and activated, but enrollment and self-signed certificates
      // are disabled. That leaves importing a certificate and private key, which is also the
      // default mode.
      certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
      certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
      certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
      certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
      certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
      pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

      final CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder
            .getCertificateChain().newBuilder();
      certificateChainPageOptionsBuilder.setVisible(true);
      pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());

      final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder
            .getWhitelist().newBuilder();
      // The whitelist is shown for no interconnection type yet activated for TRUNK, so trunks get
      // it without a page to change it.
      whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
      whitelistPageOptionsBuilder.setActivatedForSipInterconnections(ImmutableSet.of(SipInterconnectionType.TRUNK));
      pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

      final RegionPageOptions.Builder regionPageOptionsBuilder = pagesOptionsBuilder.getRegionPageOptions().newBuilder();
      regionPageOptionsBuilder.setPageVisible(true);
      // getRegionDescriptions is called twice and builds a new map each time. Both maps have the
      // same five keys, so the visible regions and the described regions always agree.
      regionPageOptionsBuilder.setRegionsVisible(getRegionDescriptions().keySet());
      regionPageOptionsBuilder.setDescription("Select the zoom datacenter region which is assigned to your account.");
      regionPageOptionsBuilder.setRegionDescription(getRegionDescriptions());
      pagesOptionsBuilder.setRegionPageOptions(regionPageOptionsBuilder.build());

      final SiplbTargetsPageOptions.Builder siplbTargetsPageOptionsBuilder = pagesOptionsBuilder
            .getSiplbTargets().newBuilder();
      // Regions without an entry in this map, such as OTHER, get no preset targets.
      siplbTargetsPageOptionsBuilder.setRegionSpecificTargets(getRegionTargets());
      siplbTargetsPageOptionsBuilder.setVisible(true);
      pagesOptionsBuilder.setSiplbTargets(siplbTargetsPageOptionsBuilder.build());

      presetBuilder.setPages(pagesOptionsBuilder.build());

      INSTANCE = presetBuilder.build();
   }

   public static TelephonyStackPreset getInstance() {
      return INSTANCE;
   }

   /**
    * Returns a SIP domain whose only setting is the fixed SIP IRI of the remote service.
    */
   private static SipDomainOptions getRemoteSipDomainSipDomain() {
      return SipDomainOptions.Builder.newInstance()
         .setIri("sip:zoom.us")
         .build();
   }

   /**
    * Each region maps to an empty description. ImmutableMap.Builder keeps insertion order, so the
    * regions appear as NA, EMEA, AUS, JAPAN and OTHER, and putting a region twice would make
    * build() throw.
    */
   private static ImmutableMap<Region, String> getRegionDescriptions() {
      final ImmutableMap.Builder<Region, String> regionDescriptionsBuilder = ImmutableMap.builder();
      regionDescriptionsBuilder.put(Region.NA, "");
      regionDescriptionsBuilder.put(Region.EMEA, "");
      regionDescriptionsBuilder.put(Region.AUS, "");
      regionDescriptionsBuilder.put(Region.JAPAN, "");
      regionDescriptionsBuilder.put(Region.OTHER, "");
      return regionDescriptionsBuilder.build();
   }

   /**
    * Builds one target list per region, each holding two named SIP IRIs on port 5061. OTHER is not
    * included, so the map has four entries against the five visible regions.
    */
   private static ImmutableMap<Region, SiplbTargetAndNameList> getRegionTargets() {
      final ImmutableMap.Builder<Region, SiplbTargetAndNameList> mapBuilder = ImmutableMap.builder();

      // Each list is built from a fresh builder, so no target carries over from one region's list
      // to the next.
      final SiplbTargetAndNameList.Builder naTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
      naTargetListBuilder.add(
            SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:204.80.108.250:5061"), "US West"));
      naTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:50.239.204.250:5061"), "US Central"));
      mapBuilder.put(Region.NA, naTargetListBuilder.build());

      final SiplbTargetAndNameList.Builder emeaTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
      emeaTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:149.137.1.228:5061"), "Amsterdam"));
      emeaTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:149.137.11.246:5061"), "Frankfurt"));
      mapBuilder.put(Region.EMEA, emeaTargetListBuilder.build());

      final SiplbTargetAndNameList.Builder ausTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
      ausTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:149.137.48.234:5061"), "Sydney"));
      ausTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:149.137.52.234:5061"), "Melbourne"));
      mapBuilder.put(Region.AUS, ausTargetListBuilder.build());

      final SiplbTargetAndNameList.Builder japanTargetListBuilder = SiplbTargetAndNameList.Builder.newInstance();
      japanTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:149.137.33.234:5061"), "Tokyo"));
      japanTargetListBuilder.add(
         SiplbTargetAndName.newInstance(SipsnIri.newInstance("sip:149.137.24.246:5061"), "Osaka"));
      mapBuilder.put(Region.JAPAN, japanTargetListBuilder.build());

      // The map keeps the insertion order NA, EMEA, AUS, JAPAN, and a repeated region key would
      // make build() throw.
      return mapBuilder.build();
   }

   /**
    * Private and empty, so the class is never instantiated and serves only as a holder for the
    * static preset.
    */
   private SipSystemZoomContactCenterPreset() {
   }
}
