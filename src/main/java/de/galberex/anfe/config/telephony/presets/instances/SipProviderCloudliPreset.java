/*
 * Builds one SIP provider preset that connects by registration, creates it once in the static
 * initializer and returns it from getInstance. It first edits the user agent's address mapping in
 * the initialization options. It then sets the remote domain, interconnection, registration, proxy
 * and outgoing manipulation pages, each through the same take-builder, change, build and set-back
 * steps so the change reaches the top-level builder. The outgoing manipulation page carries the
 * rewrite table from getOutgoingManipulationsRewriteTable, which acts on source numbers that start
 * with a plus sign. The registrar and the remote domain share one IRI string; the proxy uses
 * another.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderCloudliPreset
{
  /**
   * Assigned once by the static initializer. An exception thrown while building there surfaces as
   * an ExceptionInInitializerError on first use of the class.
   */
  private static final TelephonyStackPreset INSTANCE;
  
  static
  {
    final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("ED3BF1FB-74A3-448A-BD9D-EA514BFD706E"), "Cloudli", false);
    
    final InitializationOptions.Builder initializationBuilder = builder.getInitialization().newBuilder();
    {
      final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
      // The incoming local address is mapped from TARGET and TO, in that order; this is the only
      // incoming mapping this preset sets.
      sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
      // Outgoing mappings: From gets SIPST then LOCAL, PPI gets ROUTE and To gets REMOTE.
      sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.ROUTE);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
      initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
    }
    builder.setInitialization(initializationBuilder.build());
    
    final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
      remoteSipDomainBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
      
      final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
      sipInterconnectionBuilder.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnectionBuilder.setVisible(false);
      pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
      
      final SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
      // The registrar IRI is the same string as the remote SIP domain IRI. The AOR user info then
      // comes from the client authentication credentials' user name, and its host from this
      // registrar IRI.
      sipRegistrationBuilder.setRegistrarIri("sip:sip.babytel.ca");
      sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
      
      final ProxyPageOptions.Builder proxyBuilder = pagesBuilder.getProxy().newBuilder();
      // The proxy uses a different host and an explicit port, and no IRI auto adjustment is set on
      // it here.
      proxyBuilder.setIri("sip:nat.babytel.ca:5065");
      pagesBuilder.setProxy(proxyBuilder.build());
      
      final OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesBuilder.getOutgoingManipulations().newBuilder();
      outgoingManipulationsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
      pagesBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
    }
    builder.setPages(pagesBuilder.build());
    
    INSTANCE = builder.build();
  }
  
  public static TelephonyStackPreset getInstance()
  {
    return INSTANCE;
  }
  
  /**
   * Builds a rewrite table with one rule. The rule applies to the SOURCE address context, matches
   * plain numbers with the prefix "+", and outputs a single segment built from capture 0 with one
   * leading character deleted. The list builder and the segment list builder are both created with
   * 1, matching the one item each receives.
   */
  private static TelRewriteTable getOutgoingManipulationsRewriteTable()
  {
    final TelRewriteTable.Builder builder = TelRewriteTable.Builder.newInstance();
    final TelRewriteList.Builder telRewritesBuilder = TelRewriteList.Builder.newInstance(1);
    {
      final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
      telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.SOURCE);
      final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
      {
        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        telMatchPlainBuilder.setPrefix("+");
        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
      }
      telRewriteBuilder.setMatch(telMatchBuilder.build());
      final TelRewriteSegmentList.Builder telRewriteSegmentsBuilder = TelRewriteSegmentList.Builder.newInstance(1);
      {
        final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegmentBuilder.setCapture(0);
        // Drops one character from the start of capture 0. If capture 0 holds the whole matched
        // number, a source of +15551234 comes out as 15551234, which removes exactly the
        // one-character prefix matched above.
        telRewriteSegmentBuilder.setCaptureDelLeading(1);
        telRewriteSegmentsBuilder.add(telRewriteSegmentBuilder.build());
      }
      telRewriteBuilder.setSegments(telRewriteSegmentsBuilder.build());
      // The SEGMENTS type is set after the segments. Match, segments and type are all set on the
      // rewrite builder before it is built and added to the list.
      telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
      telRewritesBuilder.add(telRewriteBuilder.build());
    }
    builder.setRewrites(telRewritesBuilder.build());
    return builder.build();
  }
  
  private static SipDomainOptions getRemoteSipDomainSipDomain()
  {
    return SipDomainOptions.Builder.newInstance()
      .setIri("sip:sip.babytel.ca", true)
      .build();
  }
  
  private SipProviderCloudliPreset()
  {
  }
}
