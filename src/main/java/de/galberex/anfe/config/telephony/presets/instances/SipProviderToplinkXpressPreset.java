/*
 * Builds the preset for the toplink Xpress SIP provider once, at class initialization, and hands
 * it out through getInstance. The static block starts from a SIP provider builder. For each
 * options group it reads the current value, opens a builder on it, changes a few fields, builds it
 * and sets it back, so a child must be set on its parent before the parent is built. Incoming
 * calls get remote-address mapping. The pages fix a hidden registration interconnection whose
 * registrar and address-of-record follow the remote SIP domain, and they empty the proxy and
 * whitelist interconnection sets.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;

/**
 * Static Telephony Stack Preset instance for SIP Provider <b>toplink Xpress</b>.
 *
 * @see TelephonyStackPreset
 */
public final class SipProviderToplinkXpressPreset {
  /**
   * Assigned exactly once, in the static block, which the JVM runs once before any getInstance
   * call can return, so every caller shares this one built preset.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    //Initialize default instance for toplink Xpress Telephony Stack Preset
    TelephonyStackPreset.Builder _builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("7BA83717-6967-49E1-B329-1FEDBEBE5CA9"), "toplink Xpress", true);

    InitializationOptions.Builder _initializationOptions = _builder.getInitialization().newBuilder();
    SipUserAgentOptions.Builder _sipUserAgentOptions = _initializationOptions.getSipUserAgentOptions().newBuilder();
    // The remote party of an incoming call is mapped from the listed sources in the order given:
    // FROM, then PAI, then PPI.
    _sipUserAgentOptions.setMapAddressIncomingRemote(SipuaMapAddressIncomingSource.FROM, SipuaMapAddressIncomingSource.PAI, SipuaMapAddressIncomingSource.PPI);
    // The called party comes from TARGET first and TO second.
    _sipUserAgentOptions.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
    // Setting the built options back on the parent carries the edits over; without this call they
    // stay in the builder and are dropped.
    _initializationOptions.setSipUserAgentOptions(_sipUserAgentOptions.build());
    _builder.setInitialization(_initializationOptions.build());

    PagesOptions.Builder _pages = _builder.getPages().newBuilder();
    RemoteSipDomainPageOptions.Builder _remoteSipDomain = _pages.getRemoteSipDomain().newBuilder();
    _remoteSipDomain.setSipDomain(getRemoteSipDomainSipDomain());
    _pages.setRemoteSipDomain(_remoteSipDomain.build());
    SipInterconnectionPageOptions.Builder _sipInterconnection = _pages.getSipInterconnection().newBuilder();
    // REGISTRATION is the only interconnection type this preset fixes, which is why the
    // registration page is configured below and the proxy and whitelist sets are left empty.
    _sipInterconnection.setType(SipInterconnectionType.REGISTRATION);
    _sipInterconnection.setVisible(false);
    _pages.setSipInterconnection(_sipInterconnection.build());
    SipRegistrationPageOptions.Builder _sipRegistration = _pages.getSipRegistration().newBuilder();
    // The registrar IRI follows the remote SIP domain, and the literal on the next line is the
    // same IRI that getRemoteSipDomainSipDomain sets, so both start out equal.
    _sipRegistration.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
    _sipRegistration.setRegistrarIri("sip:sip.toplink-xpress.de");
    // The AOR user part follows the client authentication user name and its host follows the
    // registrar IRI, so with these values the AOR host is sip.toplink-xpress.de.
    _sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
    _sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
    _pages.setSipRegistration(_sipRegistration.build());
    ProxyPageOptions.Builder _proxy = _pages.getProxy().newBuilder();
    // Both sets are empty, so the proxy is applied for no interconnection type and shown for none,
    // REGISTRATION included.
    _proxy.setApplyForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
    _proxy.setVisibleForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
    _pages.setProxy(_proxy.build());
    WhitelistPageOptions.Builder _whitelist = _pages.getWhitelist().newBuilder();
    // The whitelist page likewise leaves the proxy option neither visible nor activated for any
    // interconnection type.
    _whitelist.setProxyVisibleForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
    _whitelist.setProxyActivatedForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
    _pages.setWhitelist(_whitelist.build());
    // Pages are set only after every page builder above has been built and set on _pages; a page
    // set after this line would not reach the preset.
    _builder.setPages(_pages.build());

    INSTANCE = _builder.build();
  }

  /**
   * Returns singleton default instance for the toplink Xpress Telephony Stack Preset.
   *
   * @return The default instance
   */
  public static TelephonyStackPreset getInstance() {
    // Returns the same shared object on every call.
    return INSTANCE;
  }

  /**
   * Builds the remote SIP domain used by the pages. Its IRI matches the registrar IRI literal in
   * the static block, so changing one without the other makes them differ.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:sip.toplink-xpress.de", true).build();
  }

  /**
   * Private, so the class only holds the static preset.
   */
  private SipProviderToplinkXpressPreset() {
  }
}
