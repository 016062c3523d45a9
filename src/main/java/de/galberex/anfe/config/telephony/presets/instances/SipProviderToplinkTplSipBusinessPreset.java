/*
 * Builds one fixed telephony stack preset for a SIP provider account that connects by
 * registration, and exposes it through a static accessor. The initialization changes only the SIP
 * user agent address mapping. The pages fix and hide the interconnection type, set the registrar,
 * and let the AOR user info and host follow the authentication user name and the registrar IRI.
 * Each nested builder result is set back into its parent before the parent is built, and the
 * finished preset is built once.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderToplinkTplSipBusinessPreset {

  /**
   * Assigned once, at the end of the static initializer, and returned unchanged by every
   * getInstance call.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("9981E8BB-6B3C-48C7-82AC-E8FAEA823AD5"), "toplink tpl_sip.business", true);
    // Starts from the preset builder's current initialization, so user agent settings not changed
    // below keep their values.
    final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
    {
      final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
      // Incoming local addresses are mapped from the TARGET and TO sources, passed in that order.
      sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
      // The outgoing Pai uses only LOCAL, and the outgoing To uses only REMOTE.
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
      initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
    }
    // Must run before the preset is built, or the mapping changes above would not reach INSTANCE.
    presetBuilder.setInitialization(initializationBuilder.build());
    final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
      // The remote domain uses the same IRI as the registrar set on the registration page.
      remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    }
    {
      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
      // The interconnection type is fixed to REGISTRATION, and its page's visible flag is set to
      // false.
      sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnectionPageOptionsBuilder.setVisible(false);
      pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    }
    {
      final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
      sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:toplink-voice.de");
      // The AOR user info follows the client authentication user name, and the AOR host follows
      // the registrar IRI set just above.
      sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
    }
    presetBuilder.setPages(pagesOptionsBuilder.build());
    // Built after the pages have been set, so both the initialization and the page changes are
    // included.
    INSTANCE = presetBuilder.build();
  }

  /**
   * Returns the INSTANCE field directly, so every caller gets the same object.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * The IRI string matches the registrar IRI and is passed together with the flag true.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance()
      .setIri("sip:toplink-voice.de", true)
      .build();
  }

  /**
   * Private, so the class holds only the static preset and is never instantiated.
   */
  private SipProviderToplinkTplSipBusinessPreset() {
  }
}
