/*
 * Builds one fixed telephony stack preset for a SIP provider account that connects by
 * registration, and hands it out through a static accessor. The static initializer takes the
 * preset builder's current initialization and page options, changes a few fields on each through
 * nested builders, and writes each built result back into its parent before the parent itself is
 * built. Media negotiation is set to require security, SIP address mapping is adjusted for
 * incoming and outgoing calls, and incoming destinations starting with 49 are rewritten with a
 * leading plus sign.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.mns.MnsSecurity;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderTellPhoneSipTrunkPreset {

  /**
   * Assigned exactly once, at the end of the static initializer, and returned as the same object
   * by every getInstance call.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("CF064051-ABFC-488C-AC9C-F1E63E81519D"), "Tell-Phone SIP Trunk", true);
    // Each options group is edited through a builder made from its current value, so any field not
    // set here keeps the value the preset builder already holds.
    final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
    {
      final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
      // The built media options must be set back into the initialization builder, as the next line
      // does, or the REQUIRE setting is lost.
      mediaNegotiationViaSdpOptionsBuilder.setSecurity(MnsSecurity.REQUIRE);
      initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
    }
    {
      final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
      // The incoming remote destination is mapped from the TARGET and TO sources, passed in that
      // order.
      sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
      // The outgoing From address uses SIPST, LOCAL and ROUTE_ASSERTED, and the outgoing Pai uses
      // ROUTE and LOCAL, each passed in the order listed.
      sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.LOCAL);
      initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
    }
    // Must run before the preset is built at the end; without it, the media and user agent changes
    // above would not reach INSTANCE.
    presetBuilder.setInitialization(initializationBuilder.build());
    // Page options follow the same pattern as the initialization: copy to a builder, change,
    // build, and set back on the parent.
    final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
      // The remote domain uses the same IRI that the registration page sets as its registrar.
      remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    }
    {
      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
      // The interconnection type is fixed to REGISTRATION, and the page's visible flag is set to
      // false.
      sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnectionPageOptionsBuilder.setVisible(false);
      pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    }
    {
      final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
      sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:voip.gntel.de");
      // The AOR user info is derived from the client authentication user name, and the AOR host
      // from the registrar IRI set just above, so both follow those settings.
      sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
    }
    {
      final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
      // Unlike the interconnection page, this page is visible and also activated, and it carries a
      // description for the user info field.
      assertedAddressPageOptionsBuilder.setVisible(true);
      assertedAddressPageOptionsBuilder.setActivated(true);
      assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");
      pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
    }
    {
      final IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
      // Receives the single-rule prefix table built by getIncomingManipulationsRewriteTable.
      incomingManipulationsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());
      pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
    }
    presetBuilder.setPages(pagesOptionsBuilder.build());
    // Built last, after every nested options object has been set on presetBuilder.
    INSTANCE = presetBuilder.build();
  }

  /**
   * Returns the INSTANCE field directly, so every caller gets the same object.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Builds a table with one rule that applies to destination addresses: a plain prefix match on 49
   * selects the address, and one segment built from capture 0 with the prefix "+" forms the
   * rewrite. For example, 4930123 starts with 49 and is matched, while 030123 does not start with
   * 49 and is not rewritten by this rule.
   */
  private static TelRewriteTable getIncomingManipulationsRewriteTable() {
    final TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
    // The argument 1 matches the single rule added below.
    final TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(1);
    {
      final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
      telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
      telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.DESTINATION);
      {
        final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
        {
          final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
          telMatchPlainBuilder.setPrefix("49");
          telMatchBuilder.setPlain(telMatchPlainBuilder.build());
        }
        telRewriteBuilder.setMatch(telMatchBuilder.build());
      }
      {
        final TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        {
          final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
          // Capture 0 is used as the segment's content, and "+" is set as its prefix.
          telRewriteSegmentBuilder.setCapture(0);
          telRewriteSegmentBuilder.setPrefix("+");
          telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
        }
        telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
      }
      // SEGMENTS is the type set here, alongside the segment list assigned above.
      telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
      telRewriteListBuilder.add(telRewriteBuilder.build());
    }
    // The list is set only after its one rule has been added, so the table holds that rule.
    telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
    return telRewriteTableBuilder.build();
  }

  /**
   * The IRI string equals the registrar IRI used on the registration page, and it is passed
   * together with the flag true.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance()
      .setIri("sip:voip.gntel.de", true)
      .build();
  }

  /**
   * Private, so the class is never instantiated and serves only as a holder for the static preset.
   */
  private SipProviderTellPhoneSipTrunkPreset() {
  }
}
