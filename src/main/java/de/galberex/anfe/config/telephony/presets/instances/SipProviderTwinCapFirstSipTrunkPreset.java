/*
 * Builds the TwinCap First SIP Trunk preset once, at class initialization, and returns it from
 * getInstance. It sets user agent mapping and a hidden registration interconnection whose
 * registrar and AOR follow the remote SIP domain. It also attaches a four-rule rewrite table to
 * the incoming manipulations page, which puts incoming numbers into a form starting with "+". The
 * outgoing page gets the table's default instance. Each helper builds its value fresh and is
 * called once from the static block, and each sub-builder must be built and set on its parent
 * before the parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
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
import de.galberex.anfe.node_wizard.algorithms.TwinCapFirstSipTrunkUtils;
import de.galberex.pb.PbOptional;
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

/**
 * Static Telephony Stack Preset instance for SIP Provider <b>TwinCap First SIP Trunk</b>.
 *
 * @see TelephonyStackPreset
 */
public final class SipProviderTwinCapFirstSipTrunkPreset {
  /**
   * Assigned once by the static block and shared by every caller.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // The name comes from TwinCapFirstSipTrunkUtils.NAME rather than a literal, so code there and
    // this preset refer to the same preset name.
    final TelephonyStackPreset.Builder _builder = TelephonyStackPreset.Builder.newSipProviderInstance(TwinCapFirstSipTrunkUtils.NAME, "TwinCap First SIP Trunk", true);

    final InitializationOptions.Builder _initializationOptions = _builder.getInitialization().newBuilder();
    final SipUserAgentOptions.Builder _sipUserAgentOptions = _initializationOptions.getSipUserAgentOptions().newBuilder();
    // The called party comes only from TO, and PAI on outgoing calls only from ROUTE_ASSERTED.
    _sipUserAgentOptions.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TO);
    _sipUserAgentOptions.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
    _initializationOptions.setSipUserAgentOptions(_sipUserAgentOptions.build());
    _builder.setInitialization(_initializationOptions.build());

    final PagesOptions.Builder _pages = _builder.getPages().newBuilder();
    final RemoteSipDomainPageOptions.Builder _remoteSipDomain = _pages.getRemoteSipDomain().newBuilder();
    _remoteSipDomain.setSipDomain(getRemoteSipDomainSipDomain());
    _pages.setRemoteSipDomain(_remoteSipDomain.build());
    final SipInterconnectionPageOptions.Builder _sipInterconnection = _pages.getSipInterconnection().newBuilder();
    _sipInterconnection.setType(SipInterconnectionType.REGISTRATION);
    _sipInterconnection.setVisible(false);
    _pages.setSipInterconnection(_sipInterconnection.build());
    final SipRegistrationPageOptions.Builder _sipRegistration = _pages.getSipRegistration().newBuilder();
    // The registrar IRI follows the remote SIP domain, and the literal on the next line equals the
    // IRI in getRemoteSipDomainSipDomain, so both start out consistent.
    _sipRegistration.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
    _sipRegistration.setRegistrarIri("sip:tcf1.voipgateway.org");
    // The AOR user part follows the client authentication user name, and its host follows the
    // registrar IRI set above.
    _sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
    _sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
    _pages.setSipRegistration(_sipRegistration.build());
    final IncomingManipulationsPageOptions.Builder _incomingManipulations = _pages.getIncomingManipulations().newBuilder();
    // Only the incoming page gets custom rules; the outgoing page below receives the default
    // table.
    _incomingManipulations.setRewriteTable(getIncomingManipulationsRewriteTable());
    _pages.setIncomingManipulations(_incomingManipulations.build());
    final OutgoingManipulationsPageOptions.Builder _outgoingManipulations = _pages.getOutgoingManipulations().newBuilder();
    _outgoingManipulations.setRewriteTable(getOutgoingManipulationsRewriteTable());
    _pages.setOutgoingManipulations(_outgoingManipulations.build());
    _builder.setPages(_pages.build());

    INSTANCE = _builder.build();
  }

  /**
   * Returns singleton default instance for the TwinCap First SIP Trunk Telephony Stack Preset.
   *
   * @return The default instance
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Builds the incoming table with four rules kept in the order they are added. Each rule sets
   * DONE and CLEAR_DISPLAY_NAME and applies to ANY address context. Only rules 1, 2 and 4 set
   * segments and the SEGMENTS type.
   */
  private static TelRewriteTable getIncomingManipulationsRewriteTable() {
    final TelRewriteTable.Builder _telRewriteTable = TelRewriteTable.Builder.newInstance();
    // The 4 equals the number of rules added below; adding or removing a rule means changing it
    // too.
    final TelRewriteList.Builder _rewrites = TelRewriteList.Builder.newInstance(4);
    final TelRewrite.Builder _rewrite01 = TelRewrite.Builder.newInstance();
    _rewrite01.setFlags(TelRewriteFlag.DONE, TelRewriteFlag.CLEAR_DISPLAY_NAME);
    _rewrite01.setAddressContexts(TelRewriteAddressContexts.ANY);
    final TelMatch.Builder _rewrite01Match = TelMatch.Builder.newInstance();
    final TelMatchPlain.Builder _rewrite01MatchPlainRegex = TelMatchPlain.Builder.newInstance();
    // Rule 1 matches numbers starting with "00". It is listed before rule 2 because rule 2's "0"
    // prefix also matches every "00" number.
    _rewrite01MatchPlainRegex.setPrefix("00");
    _rewrite01Match.setPlain(_rewrite01MatchPlainRegex.build());
    _rewrite01.setMatch(_rewrite01Match.build());
    final TelRewriteSegmentList.Builder _rewrite01Segments = TelRewriteSegmentList.Builder.newInstance(1);
    final TelRewriteSegment.Builder _rewrite01SegmentsSegment0 = TelRewriteSegment.Builder.newInstance();
    // The segment takes capture 0, deletes two leading characters and prefixes "+". If capture 0
    // is the whole number, "00123456" becomes "+123456".
    _rewrite01SegmentsSegment0.setCaptureDelLeading(2);
    _rewrite01SegmentsSegment0.setCapture(0);
    _rewrite01SegmentsSegment0.setPrefix("+");
    _rewrite01Segments.add(_rewrite01SegmentsSegment0.build());
    _rewrite01.setSegments(_rewrite01Segments.build());
    _rewrite01.setType(TelRewriteType.SEGMENTS);
    _rewrites.add(_rewrite01.build());
    final TelRewrite.Builder _rewrite02 = TelRewrite.Builder.newInstance();
    _rewrite02.setFlags(TelRewriteFlag.DONE, TelRewriteFlag.CLEAR_DISPLAY_NAME);
    _rewrite02.setAddressContexts(TelRewriteAddressContexts.ANY);
    final TelMatch.Builder _rewrite02Match = TelMatch.Builder.newInstance();
    final TelMatchPlain.Builder _rewrite02MatchPlainRegex = TelMatchPlain.Builder.newInstance();
    // Rule 2 matches numbers starting with "0"; "00" numbers are listed for rule 1 first.
    _rewrite02MatchPlainRegex.setPrefix("0");
    _rewrite02Match.setPlain(_rewrite02MatchPlainRegex.build());
    _rewrite02.setMatch(_rewrite02Match.build());
    final TelRewriteSegmentList.Builder _rewrite02Segments = TelRewriteSegmentList.Builder.newInstance(1);
    final TelRewriteSegment.Builder _rewrite02SegmentsSegment0 = TelRewriteSegment.Builder.newInstance();
    // One leading character is deleted and "+41" is prefixed, so "0123456" becomes "+41123456"
    // when capture 0 is the whole number.
    _rewrite02SegmentsSegment0.setCaptureDelLeading(1);
    _rewrite02SegmentsSegment0.setCapture(0);
    _rewrite02SegmentsSegment0.setPrefix("+41");
    _rewrite02Segments.add(_rewrite02SegmentsSegment0.build());
    _rewrite02.setSegments(_rewrite02Segments.build());
    _rewrite02.setType(TelRewriteType.SEGMENTS);
    _rewrites.add(_rewrite02.build());
    final TelRewrite.Builder _rewrite03 = TelRewrite.Builder.newInstance();
    _rewrite03.setFlags(TelRewriteFlag.DONE, TelRewriteFlag.CLEAR_DISPLAY_NAME);
    _rewrite03.setAddressContexts(TelRewriteAddressContexts.ANY);
    final TelMatch.Builder _rewrite03Match = TelMatch.Builder.newInstance();
    final TelMatchPlain.Builder _rewrite03MatchPlainRegex = TelMatchPlain.Builder.newInstance();
    // Rule 3 matches numbers that already start with "+". Unlike the other rules, it sets no
    // segments and no type.
    _rewrite03MatchPlainRegex.setPrefix("+");
    _rewrite03Match.setPlain(_rewrite03MatchPlainRegex.build());
    _rewrite03.setMatch(_rewrite03Match.build());
    _rewrites.add(_rewrite03.build());
    final TelRewrite.Builder _rewrite04 = TelRewrite.Builder.newInstance();
    _rewrite04.setFlags(TelRewriteFlag.DONE, TelRewriteFlag.CLEAR_DISPLAY_NAME);
    _rewrite04.setAddressContexts(TelRewriteAddressContexts.ANY);
    final TelMatch.Builder _rewrite04Match = TelMatch.Builder.newInstance();
    final TelMatchPlain.Builder _rewrite04MatchPlainRegex = TelMatchPlain.Builder.newInstance();
    // Rule 4's prefix is an empty optional rather than a string, and it is the last rule in the
    // list.
    _rewrite04MatchPlainRegex.setPrefix(PbOptional.empty());
    _rewrite04Match.setPlain(_rewrite04MatchPlainRegex.build());
    _rewrite04.setMatch(_rewrite04Match.build());
    final TelRewriteSegmentList.Builder _rewrite04Segments = TelRewriteSegmentList.Builder.newInstance(1);
    final TelRewriteSegment.Builder _rewrite04SegmentsSegment0 = TelRewriteSegment.Builder.newInstance();
    // The segment prepends "+" to capture 0 without deleting anything, so "123456" becomes
    // "+123456".
    _rewrite04SegmentsSegment0.setPrefix("+");
    _rewrite04SegmentsSegment0.setCapture(0);
    _rewrite04Segments.add(_rewrite04SegmentsSegment0.build());
    _rewrite04.setSegments(_rewrite04Segments.build());
    _rewrite04.setType(TelRewriteType.SEGMENTS);
    _rewrites.add(_rewrite04.build());
    // The list is built only after all four add calls.
    _telRewriteTable.setRewrites(_rewrites.build());
    return _telRewriteTable.build();
  }

  private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
    // The outgoing page gets the table's default instance rather than rules of its own.
    return TelRewriteTable.getDefaultInstance();
  }

  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    // Same IRI literal as the registrar IRI on the registration page, so a change here should be
    // matched there.
    return SipDomainOptions.Builder.newInstance().setIri("sip:tcf1.voipgateway.org", true).build();
  }

  /**
   * Private, so the class only holds the static preset.
   */
  private SipProviderTwinCapFirstSipTrunkPreset() {
  }
}
