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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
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
 * <h1>Telecom5</h1>
 *
 * Telephony stack preset with the following properties:
 * <table>
 *   <tr><td><b>Type</b></td><td>SIP provider</td></tr>
 *   <tr><td colspan="2"><b>Initialization: SIP user agent options: map address outgoing from</b></td></tr>
 *   <tr><td><i>Sources</i></td><td>{@link SipuaMapAddressOutgoingSource#SIPST}, {@link SipuaMapAddressOutgoingSource#LOCAL}</td></tr>
 *   <tr><td colspan="2"><b>Initialization: SIP user agent options: map address outgoing to</b></td></tr>
 *   <tr><td><i>Source</i></td><td>{@link SipuaMapAddressOutgoingSource#REMOTE}</td></tr>
 *   <tr><td colspan="2"><b>Remote SIP domain (remote-sip-domain)</b></td></tr>
 *   <tr><td><i>Domain IRI</i></td><td><em>sip:voice.at.telecom5.net</em></td></tr>
 *   <tr><td colspan="2"><b>SIP interconnection (sip-interconnection)</b></td></tr>
 *   <tr><td><i>Type</i></td><td>{@link SipInterconnectionType#REGISTRATION}</td></tr>
 *   <tr><td><i>Visible</i></td><td>false</td></tr>
 *   <tr><td colspan="2"><b>SIP registration (sip-registration)</b></td></tr>
 *   <tr><td><i>Registrar</i></td><td><em>sip:voice.at.telecom5.net</em></td></tr>
 *   <tr><td><i>Address of record - URI - Userinfo - Auto adjustment</i></td><td>{@link SipRegistrationAorUserInfoAutoAdjustment#BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME}</td></tr>
 *   <tr><td><i>Address of record - URI - Host - Auto adjustment</i></td><td>{@link SipRegistrationAorHostAutoAdjustment#BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI}</td></tr>
 * </table>
 *
 *
 * <br/><br/>
 * <p><b>Incoming number manipulations (rewrite), all of type {@link TelRewriteType#SEGMENTS} for any address context:</b></p>
 * <table border="1">
 *   <thead>
 *     <tr><th>##</th><th>MATCH PREFIX</th><th>SEGMENT PREFIX</th><th>DELETE LEADING</th><th>FLAGS</th></tr>
 *   </thead>
 *   <tr><td>1.</td><td>"00"</td><td>"+"</td><td>2</td><td>clear display name, done</td></tr>
 *   <tr><td>2.</td><td>"0"</td><td>"+43"</td><td>1</td><td>clear display name, done</td></tr>
 *   <tr><td>3.</td><td>"+"</td><td></td><td></td><td>done</td></tr>
 *   <tr><td>4.</td><td>(any)</td><td>"+"</td><td></td><td>clear display name, done</td></tr>
 * </table>
 *
 *
 * <br/><br/>
 * <p><b>Outgoing number manipulations (rewrite), of type {@link TelRewriteType#SEGMENTS} for any address context:</b></p>
 * <table border="1">
 *   <thead>
 *     <tr><th>##</th><th>MATCH PREFIX</th><th>SEGMENT PREFIX</th><th>DELETE LEADING</th><th>FLAGS</th></tr>
 *   </thead>
 *   <tr><td>1.</td><td>"+"</td><td>"00"</td><td>1</td><td>clear display name, done</td></tr>
 * </table>
 *
 * In all rules the segment captures the whole number (capture 0).
 *
 */
public final class SipProviderTelecom5Preset {

  /**
   * Built once in the static initializer and shared by every caller of getInstance().
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    {
      // The name string is the preset's fixed identifier. Changing it makes this a different
      // preset to anything that stored the old name.
      TelephonyStackPreset.Builder presetBuilder =
          TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("A97FB3C6-7885-4FE5-BF8C-F9A5C02256A9"),
              "Telecom5", false);

      // Configure telephony stack preset 'initialization' options.

      InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

      // Configure telephony stack preset 'initialization' options 'sip-user-agent-options' options.

      {
        // This is the only preset shown that also sets initialization options. They are applied to
        // the preset builder before the pages.
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

        // Create a sub-set of the '--map-address-outgoing-*' options.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);

        // Together with the "from" sources above, this maps the outgoing addresses of those
        // sources to the remote address.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);

        // Apply the user agent options to the initialization builder before that builder is built
        // below. Otherwise the change is lost.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
      }

      // Apply 'initialization' options.

      presetBuilder.setInitialization(initializationBuilder.build());

      // Configure telephony stack preset 'pages' options.

      PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

      // Configure telephony stack preset 'pages' options 'remote-sip-domain' options.

      {
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

        // Uses the same host as the registrar, so the two values must be kept equal by hand.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
      }

      // Configure telephony stack preset 'pages' options 'sip-interconnection' options.

      {
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

        // With REGISTRATION, the registration page below is what connects to the provider.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);

        // Hidden so the interconnection type stays fixed to registration for this provider.
        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
      }

      // Configure telephony stack preset 'pages' options 'sip-registration' options.

      {
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:voice.at.telecom5.net"); // Same host as the remote SIP domain below.

        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

        // The address-of-record host follows the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
      }

      // Configure telephony stack preset 'pages' options 'incoming-manipulations' options.

      {
        IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();

        // Incoming numbers are normalized to "+" form. The outgoing table below reverses this to
        // "00" form.
        incomingManipulationsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());

        pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
      }

      // Configure telephony stack preset 'pages' options 'outgoing-manipulations' options.

      {
        OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();

        // The outgoing table holds a single rule, converting "+" numbers to "00" form.
        outgoingManipulationsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());

        pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
      }

      // Apply 'pages' options.

      presetBuilder.setPages(pagesOptionsBuilder.build());

      // INSTANCE is assigned exactly once, here, after both initialization and pages have been
      // applied.
      INSTANCE = presetBuilder.build();
    }

  }

  /**
   * Returns the same shared preset on every call.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Entry order matters: entries are tried top to bottom, and each sets DONE. "00" must come
   * before "0", because "0" also matches "00..."; the catch-all without a prefix must be last.
   */
  private static TelRewriteTable getIncomingManipulationsRewriteTable() {
    TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();

    {
      // The argument equals the number of entries added below (4). Keep it in step when adding or
      // removing entries.
      TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(4);

      {
        // Create entry #1 and add this to the list.

        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

        // Clearing the display name applies to every rewritten number. Entry #3 leaves numbers
        // already in "+" form untouched and keeps the name.
        telRewriteBuilder.setFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME, TelRewriteFlag.DONE);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

        {
          TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

          TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
          // International form. Example: "00491234" drops its 2 leading digits and gains the
          // prefix "+", giving "+491234".
          telMatchPlainBuilder.setPrefix("00");
          telMatchBuilder.setPlain(telMatchPlainBuilder.build());

          telRewriteBuilder.setMatch(telMatchBuilder.build());
        }

        {
          TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

          {
            // Create segment #1 and add this to the list.

            TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

            telRewriteSegmentBuilder.setCapture(0);
            // The delete count equals the length of the matched prefix "00", so only that prefix
            // is replaced.
            telRewriteSegmentBuilder.setCaptureDelLeading(2);
            telRewriteSegmentBuilder.setPrefix("+");

            telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
          }

          telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        }

        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
      }

      {
        // Create entry #2 and add this to the list.

        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

        telRewriteBuilder.setFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME, TelRewriteFlag.DONE);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

        {
          TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

          TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
          // National form. It matches only what entry #1 did not take, since "00..." is already
          // done. Example: "01234" becomes "+431234".
          telMatchPlainBuilder.setPrefix("0");
          telMatchBuilder.setPlain(telMatchPlainBuilder.build());

          telRewriteBuilder.setMatch(telMatchBuilder.build());
        }

        {
          TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

          {
            // Create segment #1 and add this to the list.

            TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

            telRewriteSegmentBuilder.setCapture(0);
            // Drops the single national "0" before the country code "+43" is prepended.
            telRewriteSegmentBuilder.setCaptureDelLeading(1);
            telRewriteSegmentBuilder.setPrefix("+43");

            telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
          }

          telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        }

        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
      }

      {
        // Create entry #3 and add this to the list.

        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

        // Only DONE is set, so the display name is kept for numbers already in international form.
        telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

        {
          TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

          TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
          // Already international: the number passes through unchanged, because capture 0 is used
          // without a prefix or deletion.
          telMatchPlainBuilder.setPrefix("+");
          telMatchBuilder.setPlain(telMatchPlainBuilder.build());

          telRewriteBuilder.setMatch(telMatchBuilder.build());
        }

        {
          TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

          {
            // Create segment #1 and add this to the list.

            TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

            telRewriteSegmentBuilder.setCapture(0);

            telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
          }

          telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        }

        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
      }

      {
        // Create entry #4 (match without prefix) and add this to the list.

        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

        telRewriteBuilder.setFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME, TelRewriteFlag.DONE);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

        {
          TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

          TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
          // No prefix is set, so this matches any number not taken by entries #1 to #3. It must
          // stay last, or it would shadow them.
          telMatchBuilder.setPlain(telMatchPlainBuilder.build());

          telRewriteBuilder.setMatch(telMatchBuilder.build());
        }

        {
          TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

          {
            // Create segment #1 and add this to the list.

            TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

            telRewriteSegmentBuilder.setCapture(0);
            // Example: "491234" becomes "+491234". Nothing is deleted first.
            telRewriteSegmentBuilder.setPrefix("+");

            telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
          }

          telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        }

        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
      }

      // The table receives the entries in the order they were added.
      telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
    }

    return telRewriteTableBuilder.build();
  }

  private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
    TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();

    {
      // The argument equals the number of entries added below (1).
      TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(1);

      {
        // Create entry #1 and add this to the list.

        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

        telRewriteBuilder.setFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME, TelRewriteFlag.DONE);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

        {
          TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

          TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
          // Numbers without "+" match no rule and are left as they are.
          telMatchPlainBuilder.setPrefix("+");
          telMatchBuilder.setPlain(telMatchPlainBuilder.build());

          telRewriteBuilder.setMatch(telMatchBuilder.build());
        }

        {
          TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

          {
            // Create segment #1 and add this to the list.

            TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

            telRewriteSegmentBuilder.setCapture(0);
            // Replaces the 1-character "+" with "00". Example: "+431234" becomes "00431234", the
            // inverse of incoming entry #1.
            telRewriteSegmentBuilder.setCaptureDelLeading(1);
            telRewriteSegmentBuilder.setPrefix("00");

            telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
          }

          telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        }

        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
      }

      telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
    }

    return telRewriteTableBuilder.build();
  }

  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    // The second argument to setIri is true, as in the other presets shown.
    return SipDomainOptions.Builder.newInstance().setIri("sip:voice.at.telecom5.net", true).build();
  }

  /**
   * Not instantiable. Use getInstance().
   */
  private SipProviderTelecom5Preset() {
  }

}
