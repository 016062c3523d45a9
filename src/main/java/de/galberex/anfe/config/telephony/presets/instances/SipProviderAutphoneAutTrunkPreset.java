/*
 * Builds one shared telephony stack preset for a registering SIP provider when the class is
 * initialized. The static block copies each default page option, changes a few settings and writes
 * it back. It fixes the remote SIP domain and the registrar to the same IRI, turns on the asserted
 * address page, and fills the incoming and outgoing manipulation pages with number rewrite tables
 * from the private helpers below. getInstance only hands out the finished object.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.AutphoneAutTrunkUtils;
import de.galberex.pb.PbFlagSet;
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

/**
 * Preset for the autphone aut-trunk provider, which registers with a fixed registrar and rewrites
 * numbers between national, international and E.164 forms.
 */
public final class SipProviderAutphoneAutTrunkPreset {

  /**
   * Assigned exactly once, at the end of the static block, so every caller of getInstance gets the
   * same object.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // Starts from the builder's SIP provider defaults, so any page option not touched below keeps
    // its default value.
    TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
        .newSipProviderInstance(AutphoneAutTrunkUtils.NAME, "autphone aut-trunk", true);
    // Each page follows the same order: take the current options, open a builder with newBuilder,
    // change settings, then set the built result back on pagesOptionsBuilder. A page builder that
    // is changed but never set back would leave the preset unchanged.
    PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
    // The domain comes from getRemoteSipDomainSipDomain, which uses the same IRI as the registrar
    // set a few lines below.
    remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
    pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
    // The interconnection type is fixed to registration and its page is hidden, so the user cannot
    // switch this preset to another type.
    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
    sipInterconnectionPageOptionsBuilder.setVisible(false);
    pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
    // The registrar IRI must stay the same as the remote SIP domain IRI in
    // getRemoteSipDomainSipDomain, because the AOR host is derived from this registrar.
    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:voip.autphone.com:55060");
    // With this setting the AOR host tracks the registrar IRI, so it follows the fixed registrar
    // and not user input.
    sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment
        .BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
    pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
    // The asserted address page is both shown and activated here, so the user sees it already
    // turned on.
    AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
    assertedAddressPageOptionsBuilder.setVisible(true);
    assertedAddressPageOptionsBuilder.setActivated(true);
    // Tells the user the asserted address user part must be a number from the assigned range.
    assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");
    pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
    // The incoming table replaces whatever rewrite table the default incoming manipulation page
    // held.
    IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
    incomingManipulationsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());
    pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
    OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
    outgoingManipulationsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
    pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
    // The pages must be set on presetBuilder before build is called, or the preset is built
    // without these page changes.
    presetBuilder.setPages(pagesOptionsBuilder.build());
    INSTANCE = presetBuilder.build();
  }

  /**
   * Class initialization finishes the static block before any thread can call this method, so
   * INSTANCE is never seen as null here.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Incoming rewrites are listed in order and each sets DONE. The "00" rule must come before the
   * "0" rule, or international numbers would also match the shorter prefix and wrongly get +49.
   */
  private static TelRewriteTable getIncomingManipulationsRewriteTable() {
    // The table wraps one ordered list of rewrites, and the two rewrites below are added to that
    // list in order.
    TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
    // Sized for the two rewrites added below.
    TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(2);
    TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
    // Both flags are given together, so a matching number also loses its display name.
    telRewriteBuilder.setFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME, TelRewriteFlag.DONE);
    telRewriteBuilder.setAddressContexts(PbFlagSet.of(TelRewriteAddressContexts.ANY));
    TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
    TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
    // Only numbers whose plain form begins with "00" match this first rule.
    telMatchPlainBuilder.setPrefix("00");
    telMatchBuilder.setPlain(telMatchPlainBuilder.build());
    telRewriteBuilder.setMatch(telMatchBuilder.build());
    TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
    TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
    telRewriteSegmentBuilder.setCapture(0);
    // Drops the two leading zeros and prepends "+", e.g. 0043123 becomes +43123.
    telRewriteSegmentBuilder.setCaptureDelLeading(2);
    telRewriteSegmentBuilder.setPrefix("+");
    telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
    // The SEGMENTS type makes the rewrite build its result from the segment list set just above.
    telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
    telRewriteListBuilder.add(telRewriteBuilder.build());
    TelRewrite.Builder telRewriteBuilder1 = TelRewrite.Builder.newInstance();
    telRewriteBuilder1.setFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME, TelRewriteFlag.DONE);
    telRewriteBuilder1.setAddressContexts(PbFlagSet.of(TelRewriteAddressContexts.ANY));
    TelMatch.Builder telMatchBuilder1 = TelMatch.Builder.newInstance();
    TelMatchPlain.Builder telMatchPlainBuilder1 = TelMatchPlain.Builder.newInstance();
    // Without the earlier "00" rule, 0043123 would match here and, with one zero removed and "+49"
    // added, become +49043123.
    telMatchPlainBuilder1.setPrefix("0");
    telMatchBuilder1.setPlain(telMatchPlainBuilder1.build());
    telRewriteBuilder1.setMatch(telMatchBuilder1.build());
    TelRewriteSegmentList.Builder telRewriteSegmentListBuilder1 = TelRewriteSegmentList.Builder.newInstance(1);
    TelRewriteSegment.Builder telRewriteSegmentBuilder1 = TelRewriteSegment.Builder.newInstance();
    telRewriteSegmentBuilder1.setCapture(0);
    // Drops the single leading zero and prepends "+49", e.g. 030123 becomes +4930123.
    telRewriteSegmentBuilder1.setCaptureDelLeading(1);
    telRewriteSegmentBuilder1.setPrefix("+49");
    telRewriteSegmentListBuilder1.add(telRewriteSegmentBuilder1.build());
    telRewriteBuilder1.setSegments(telRewriteSegmentListBuilder1.build());
    telRewriteBuilder1.setType(TelRewriteType.SEGMENTS);
    // The list now holds the "00" rule first and the "0" rule second, which is the order the match
    // depends on.
    telRewriteListBuilder.add(telRewriteBuilder1.build());
    telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
    return telRewriteTableBuilder.build();
  }
  
  /**
   * Outgoing rewrite for the source address only: a number in +49 form is turned back into the
   * national form with a leading 0.
   */
  private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
    // Holds a single rewrite, so an outgoing number either matches the "+49" prefix or is left
    // alone.
    TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
    TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(1);
    TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
    // Unlike the incoming rules, CLEAR_DISPLAY_NAME is not set here, so only DONE applies to a
    // match.
    telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
    telRewriteBuilder.setAddressContexts(PbFlagSet.of(TelRewriteAddressContexts.SOURCE));
    TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
    TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
    // Together with the incoming "0" rule this makes a round trip: 030123 comes in as +4930123,
    // and +4930123 as a source goes out as 030123 again.
    telMatchPlainBuilder.setPrefix("+49");
    telMatchBuilder.setPlain(telMatchPlainBuilder.build());
    telRewriteBuilder.setMatch(telMatchBuilder.build());
    TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
    TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
    telRewriteSegmentBuilder.setCapture(0);
    // Removes the three characters of "+49" and prepends "0", e.g. +4930123 becomes 030123. Other
    // numbers do not match and stay unchanged.
    telRewriteSegmentBuilder.setCaptureDelLeading(3);
    telRewriteSegmentBuilder.setPrefix("0");
    telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
    telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
    telRewriteListBuilder.add(telRewriteBuilder.build());
    telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
    return telRewriteTableBuilder.build();
  }  

  /**
   * Remote SIP domain IRI, including the non-standard port; it has to stay the same as the
   * registrar IRI set in the static block.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    // The IRI is the same literal as the registrar IRI in the static block, and changing one
    // without the other breaks that pairing.
    return SipDomainOptions.Builder.newInstance()
        .setIri("sip:voip.autphone.com:55060", true)
        .build();
  }

  /**
   * The private constructor leaves getInstance as the only way to reach the preset.
   */
  private SipProviderAutphoneAutTrunkPreset() {
  }

}
