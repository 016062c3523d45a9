/*
 * Builds, during class initialization, the single TelephonyStackPreset for a registration-based
 * SIP trunk whose remote domain, registrar IRI and asserted address host follow a region chosen on
 * a region page, and returns it from getInstance. The static block edits each section through a
 * builder derived from its current options and stores the built result back before the preset is
 * built. Region-keyed data comes from private helpers: a host and a description per region for the
 * region page, and one number rewrite table per region for incoming and for outgoing
 * manipulations. Every region map holds the same two keys, SCHWEIZ and LIECHTENSTEIN, which are
 * also the visible regions.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.RegionPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncoming;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoing;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Preconfigured options describing a SIP trunk with Speedcom.
 */
public final class SipProviderSpeedcomAgPreset {

  /** See class javadoc. */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // Setup preset builder
    final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
        .newSipProviderInstance(
            TelephonyStackPresetName
                .newInstance("ba2042e7-21c0-4521-ba95-46f9d2706e0e"),
            "Speedcom AG - SpeedVoice", true);

    // Initialization
    final InitializationOptions.Builder initializationOptionsBuilder =
        presetBuilder.getInitialization().newBuilder();
    // Starts from the preset's current SIP user agent options; only the three mappings set below
    // are changed.
    final SipUserAgentOptions.Builder sipUseragentOptionsBuilder =
        initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
    // For incoming requests the remote destination is mapped from two sources, listed as TARGET
    // then TO.
    sipUseragentOptionsBuilder.setMapAddressIncomingRemoteDestination(
        SipuaMapAddressIncoming.newInstance(
            SipuaMapAddressIncomingSource.TARGET,
            SipuaMapAddressIncomingSource.TO));
    // Outgoing From lists three sources, SIPST, ROUTE and ROUTE_ASSERTED, while Ppi below lists
    // only LOCAL.
    sipUseragentOptionsBuilder.setMapAddressOutgoingFrom(
        SipuaMapAddressOutgoing.newInstance(
            SipuaMapAddressOutgoingSource.SIPST,
            SipuaMapAddressOutgoingSource.ROUTE,
            SipuaMapAddressOutgoingSource.ROUTE_ASSERTED));
    sipUseragentOptionsBuilder.setMapAddressOutgoingPpi(
        SipuaMapAddressOutgoing.newInstance(
            SipuaMapAddressOutgoingSource.LOCAL));
    // The user agent options must be built and stored here, and the initialization options stored
    // next, or none of the three mappings reach the preset.
    initializationOptionsBuilder
        .setSipUserAgentOptions(sipUseragentOptionsBuilder.build());
    presetBuilder.setInitialization(initializationOptionsBuilder.build());

    // Pages
    final PagesOptions.Builder pagesOptionsBuilder =
        presetBuilder.getPages().newBuilder();

    {
      // SIP interconnection
      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
          pagesOptionsBuilder.getSipInterconnection().newBuilder();
      // Interconnection is fixed to registration and the page is not visible, so no other
      // interconnection type is offered.
      sipInterconnectionPageOptionsBuilder.setType(
          SipInterconnectionType.REGISTRATION);
      sipInterconnectionPageOptionsBuilder.setVisible(false);
      pagesOptionsBuilder.setSipInterconnection(
          sipInterconnectionPageOptionsBuilder.build());
    }

    {
      // Remote SIP domain
      final RemoteSipDomainPageOptions.Builder
          remoteSipDomainPageOptionsBuilder =
          pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
      // No fixed domain is set; the remote SIP domain follows the selected region, whose host per
      // region is kept in getRemoteSipHosts.
      remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(
          RemoteSipDomainAutoAdjustment.BASED_ON_REGION);
      pagesOptionsBuilder.setRemoteSipDomain(
          remoteSipDomainPageOptionsBuilder.build());
    }

    {
      // SIP registration
      final SipRegistrationPageOptions.Builder
          sipRegistrationPageOptionsBuilder =
          pagesOptionsBuilder.getSipRegistration().newBuilder();
      // The AOR user part comes from the client authentication user name and its host from the
      // registrar IRI. Since the registrar IRI follows the region two lines below, a region change
      // moves the registrar IRI and the AOR host together.
      sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
          SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
          SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
          SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REGION);
      pagesOptionsBuilder.setSipRegistration(
          sipRegistrationPageOptionsBuilder.build());
    }

    {
      // Proxy
      final ProxyPageOptions.Builder proxyPageOptionsBuilder =
          pagesOptionsBuilder.getProxy().newBuilder();
      // Both sets are empty, so the proxy page applies to and is visible for no interconnection
      // type.
      proxyPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
      proxyPageOptionsBuilder
          .setVisibleForSipInterconnections(ImmutableSet.of());
      pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
    }

    {
      // Asserted address
      final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
          pagesOptionsBuilder.getAssertedAddress().newBuilder();
      // The asserted address page is visible and activated, with its host following the region and
      // its user part taken from the authentication user name, as for the registration AOR.
      assertedAddressPageOptionsBuilder.setVisible(true);
      assertedAddressPageOptionsBuilder.setActivated(true);
      assertedAddressPageOptionsBuilder.setHostAutoAdjustment(
          AssertedAddressHostAutoAdjustment.BASED_ON_REGION);
      assertedAddressPageOptionsBuilder.setUserInfoAutoAdjustment(
          AssertedAddressUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      pagesOptionsBuilder
          .setAssertedAddress(assertedAddressPageOptionsBuilder.build());
    }

    {
      // Incoming manipulations
      final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder =
          pagesOptionsBuilder.getIncomingManipulations().newBuilder();
      incomingManipulationsPageOptionsBuilder.setVisible(true);
      // Incoming manipulations pick a rewrite table by region from getIncomingRewriteTables, whose
      // keys are the same two regions made visible on the region page.
      incomingManipulationsPageOptionsBuilder.setAutoAdjustment(
          IncomingManipulationsAutoAdjustment.BASED_ON_REGION);
      incomingManipulationsPageOptionsBuilder
          .setRegionTables(getIncomingRewriteTables());
      pagesOptionsBuilder
          .setIncomingManipulations(incomingManipulationsPageOptionsBuilder
              .build());
    }

    {
      // Outgoing manipulations
      final OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder =
          pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
      outgoingManipulationsPageOptionsBuilder.setVisible(true);
      outgoingManipulationsPageOptionsBuilder.setAutoAdjustment(
          OutgoingManipulationsAutoAdjustment.BASED_ON_REGION);
      // Outgoing manipulations likewise take one table per region from getOutgoingRewriteTables,
      // keyed by the same two regions.
      outgoingManipulationsPageOptionsBuilder
          .setRegionTables(getOutgoingRewriteTables());
      pagesOptionsBuilder
          .setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder
              .build());
    }

    {
      // Region page options
      final RegionPageOptions.Builder regionPageOptionsBuilder =
          pagesOptionsBuilder.getRegionPageOptions().newBuilder();
      // The region page is visible because the domain, registrar, asserted address and both
      // manipulations above all depend on the region chosen there.
      regionPageOptionsBuilder.setPageVisible(true);
      regionPageOptionsBuilder.setDescription("Select the region of this node.");
      // Only SCHWEIZ and LIECHTENSTEIN are offered, with SCHWEIZ preselected. Every region map in
      // this class uses exactly these two keys, so adding a region means adding an entry to the
      // hosts, the descriptions and both rewrite maps.
      regionPageOptionsBuilder.setRegionsVisible(ImmutableSet.of(Region.SCHWEIZ, Region.LIECHTENSTEIN));
      regionPageOptionsBuilder.setRegionSelected(Region.SCHWEIZ);
      // The hosts map supplies the per-region IRI that the region-based settings above follow, for
      // example sip:nxp1.speedcloud.li for SCHWEIZ.
      regionPageOptionsBuilder.setRegionHosts(getRemoteSipHosts());
      // The descriptions repeat the host IRIs as text, so changing a host in getRemoteSipHosts
      // needs the matching change in getRegionDescription.
      regionPageOptionsBuilder.setRegionDescription(getRegionDescription());
      pagesOptionsBuilder.setRegionPageOptions(regionPageOptionsBuilder.build());
    }

    // Pages are stored only after every page section above has been set on pagesOptionsBuilder.
    presetBuilder.setPages(pagesOptionsBuilder.build());

    // Build preset
    INSTANCE = presetBuilder.build();
  }

  /**
   * Returns this preset instance.
   *
   * @return see class javadoc
   */
  public static TelephonyStackPreset getInstance() {
    // Return this preset instance
    return INSTANCE;
  }

  /**
   * Private constructor to prevent instantiation.
   */
  private SipProviderSpeedcomAgPreset() {
    // Do nothing
  }

  /**
   * Guava's ImmutableMap.Builder.build rejects duplicate keys, so each region can be put only once
   * here.
   */
  private static ImmutableMap<Region, TelRewriteTable> getIncomingRewriteTables() {
    final ImmutableMap.Builder<Region, TelRewriteTable> builder = ImmutableMap.builder();
    builder.put(Region.SCHWEIZ, getIncomingRewritesSchweiz());
    builder.put(Region.LIECHTENSTEIN, getIncomingRewritesLiechtenstein());
    return builder.build();
  }

  /**
   * Same region keys as the incoming map; a region needs an entry in both maps to have rewrites in
   * both directions.
   */
  private static ImmutableMap<Region, TelRewriteTable> getOutgoingRewriteTables() {
    final ImmutableMap.Builder<Region, TelRewriteTable> builder = ImmutableMap.builder();
    builder.put(Region.SCHWEIZ, getOutgoingRewritesSchweiz());
    builder.put(Region.LIECHTENSTEIN, getOutgoingRewritesLiechtenstein());
    return builder.build();
  }

  /**
   * Liechtenstein incoming table with four prefix rules in this order: the 00 international form,
   * the 0 national form, numbers already starting with plus, and a rule with no prefix for the
   * rest.
   */
  private static TelRewriteTable getIncomingRewritesLiechtenstein() {
    final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
    {
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      // With prefix 00, two leading characters deleted and plus added, 0041441234567 becomes
      // +41441234567.
      prefixSuffixBuilder.setPrefix("00");
      prefixSuffixBuilder.setDelLeading(2);
      prefixSuffixBuilder.setAddPrefix("+");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX).build();
      listBuilder.add(rewrite);
    }
    {
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      // A national number such as 0791234 loses its 0 and gains +423, becoming +423791234. This
      // rule comes after the 00 rule because numbers starting with 00 also start with 0; the other
      // way round, 0041441234567 would match this rule and become +423041441234567.
      prefixSuffixBuilder.setPrefix("0");
      prefixSuffixBuilder.setDelLeading(1);
      prefixSuffixBuilder.setAddPrefix("+423");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX).build();
      listBuilder.add(rewrite);
    }
    {
      // Numbers already starting with plus match this rule, which changes nothing and carries the
      // BREAK flag. It sits before the last rule, whose missing prefix would otherwise match them
      // as well.
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      prefixSuffixBuilder.setPrefix("+");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX)
          .setFlags(TelRewriteFlag.BREAK).build();
      listBuilder.add(rewrite);
    }
    {
      // With no prefix this rule covers numbers the rules above left alone and adds a plus,
      // turning 4231234 into +4231234; it also carries BREAK.
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      prefixSuffixBuilder.setAddPrefix("+");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX)
          .setFlags(TelRewriteFlag.BREAK).build();
      listBuilder.add(rewrite);
    }
    // The rules are stored in the order they were added to listBuilder.
    return TelRewriteTable.Builder.newInstance().setRewrites(listBuilder.build()).build();
  }

  /**
   * Schweiz incoming table with only the 00 and 0 rules; unlike the Liechtenstein table it has no
   * plus rule and no rule without a prefix.
   */
  private static TelRewriteTable getIncomingRewritesSchweiz() {
    final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
    {
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      prefixSuffixBuilder.setPrefix("00");
      prefixSuffixBuilder.setDelLeading(2);
      prefixSuffixBuilder.setAddPrefix("+");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX).build();
      listBuilder.add(rewrite);
    }
    {
      // 0441234567 loses its 0 and gains +41, becoming +41441234567; it follows the 00 rule for
      // the same reason as in the Liechtenstein table.
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      prefixSuffixBuilder.setPrefix("0");
      prefixSuffixBuilder.setDelLeading(1);
      prefixSuffixBuilder.setAddPrefix("+41");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX).build();
      listBuilder.add(rewrite);
    }
    return TelRewriteTable.Builder.newInstance().setRewrites(listBuilder.build()).build();
  }

  /**
   * Liechtenstein outgoing table with a single rule restricted to the ANY_CALLER address contexts.
   */
  private static TelRewriteTable getOutgoingRewritesLiechtenstein() {
    final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
    {
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      // Only the leading plus is deleted and nothing is added, so +4231234567 goes out as
      // 4231234567.
      prefixSuffixBuilder.setPrefix("+");
      prefixSuffixBuilder.setDelLeading(1);
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setAddressContexts(TelRewriteAddressContexts.ANY_CALLER)
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX).build();
      listBuilder.add(rewrite);
    }
    return TelRewriteTable.Builder.newInstance().setRewrites(listBuilder.build()).build();
  }

  /**
   * Schweiz outgoing table with a single rule, also restricted to the ANY_CALLER address contexts;
   * it has no rule for plus numbers of other countries.
   */
  private static TelRewriteTable getOutgoingRewritesSchweiz() {
    final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
    {
      final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
      // Matching the three characters +41, deleting them and adding 0 puts Swiss numbers in
      // national form: +41441234567 becomes 0441234567.
      prefixSuffixBuilder.setPrefix("+41");
      prefixSuffixBuilder.setDelLeading(3);
      prefixSuffixBuilder.setAddPrefix("0");
      final TelRewrite rewrite = TelRewrite.Builder.newInstance()
          .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
          .setAddressContexts(TelRewriteAddressContexts.ANY_CALLER)
          .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX).build();
      listBuilder.add(rewrite);
    }
    return TelRewriteTable.Builder.newInstance().setRewrites(listBuilder.build()).build();

  }

  /**
   * One host IRI per visible region, handed to the region page; the remote SIP domain, registrar
   * IRI and asserted address host are all set to follow the region.
   */
  private static ImmutableMap<Region, SipsnIri> getRemoteSipHosts() {
    final ImmutableMap.Builder<Region, SipsnIri> mapBuilder =
        ImmutableMap.builder();
    mapBuilder.put(Region.SCHWEIZ, SipsnIri.newInstance("sip:nxp1.speedcloud.li"));
    mapBuilder.put(Region.LIECHTENSTEIN, SipsnIri.newInstance("sip:nxpfl.speedcloud.li"));
    return mapBuilder.build();
  }

  /**
   * Text shown per region on the region page; each entry must name the same host as
   * getRemoteSipHosts gives for that region.
   */
  private static ImmutableMap<Region, String> getRegionDescription() {
    final ImmutableMap.Builder<Region, String> mapBuilder = ImmutableMap.builder();
    mapBuilder.put(Region.SCHWEIZ, "Remote SIP domain: sip:nxp1.speedcloud.li");
    mapBuilder.put(Region.LIECHTENSTEIN, "Remote SIP domain: sip:nxpfl.speedcloud.li");
    return mapBuilder.build();
  }
}
