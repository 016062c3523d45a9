/*
 * Builds the preset for twilio Elastic SIP Trunking once, at class initialization, and returns it
 * from getInstance. The static block follows the same sequence of read, newBuilder, change, build
 * and set back. Outgoing From and PAI mapping go into the SIP user agent options. The pages fix a
 * hidden TRUNK interconnection to the remote SIP domain, with client authentication applied and
 * shown for trunks.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Static Telephony Stack Preset instance for SIP Provider <b>twilio Elastic SIP Trunking</b>.
 *
 * @see TelephonyStackPreset
 */
public final class SipProviderTwilioSipTrunkPreset {
  /**
   * Written once by the static block and shared by every caller.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    //Initialize default instance for twilio Elastic SIP Trunking Telephony Stack Preset
    TelephonyStackPreset.Builder _builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("25F2E8AF-1608-4C67-A708-D3371E5A629D"), "twilio Elastic SIP Trunking", true);

    InitializationOptions.Builder _initialization = _builder.getInitialization().newBuilder();
    SipUserAgentOptions.Builder _sipUserAgentOptions = _initialization.getSipUserAgentOptions().newBuilder();
    // Outgoing From is filled from the listed sources in order, LOCAL_REFERRER first and LOCAL
    // last, while PAI uses LOCAL alone.
    _sipUserAgentOptions.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.LOCAL_REFERRER, SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
    _sipUserAgentOptions.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
    _initialization.setSipUserAgentOptions(_sipUserAgentOptions.build());
    _builder.setInitialization(_initialization.build());

    PagesOptions.Builder _pages = _builder.getPages().newBuilder();
    RemoteSipDomainPageOptions.Builder _remoteSipDomain = _pages.getRemoteSipDomain().newBuilder();
    _remoteSipDomain.setSipDomain(getRemoteSipDomainSipDomain());
    _pages.setRemoteSipDomain(_remoteSipDomain.build());
    SipInterconnectionPageOptions.Builder _sipInterconnection = _pages.getSipInterconnection().newBuilder();
    // This TRUNK must agree with the TRUNK given to the client authentication page below; if only
    // one changed, authentication would target a type the preset does not use.
    _sipInterconnection.setType(SipInterconnectionType.TRUNK);
    _sipInterconnection.setVisible(false);
    _pages.setSipInterconnection(_sipInterconnection.build());
    ClientAuthenticationPageOptions.Builder _clientAuthentication = _pages.getClientAuthentication().newBuilder();
    // The applied set and the visible set each hold only TRUNK, so client authentication is shown
    // and applied just for trunk interconnections.
    _clientAuthentication.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
    _clientAuthentication.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
    _pages.setClientAuthentication(_clientAuthentication.build());
    // Set only after each page builder has been built and set on _pages.
    _builder.setPages(_pages.build());

    INSTANCE = _builder.build();
  }

  /**
   * Returns singleton default instance for the twilio Elastic SIP Trunking Telephony Stack Preset.
   *
   * @return The default instance
   */
  public static TelephonyStackPreset getInstance() {
    // Returns the same object on every call.
    return INSTANCE;
  }

  /**
   * Remote SIP domain for the trunk; this preset sets no registrar, so this IRI is the only
   * provider address it configures.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:pstn.us1.twilio.com", true).build();
  }

  private SipProviderTwilioSipTrunkPreset() {
  }
}
