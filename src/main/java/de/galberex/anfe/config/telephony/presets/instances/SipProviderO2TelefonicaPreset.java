/*
 * Builds a fixed SIP provider preset once, when the class loads. It turns session timers (RFC
 * 4028) off, sets the user agent's incoming destination and outgoing From and P-Asserted-Identity
 * mappings, and fills in the remote domain, interconnection, credentials, registration and proxy
 * pages. Initialization options are stored with setInitialization first, then page options with
 * setPages, and the finished preset is kept in a final field returned by getInstance. Each section
 * copies the current value from its parent builder, changes it and writes it back before the
 * parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderO2TelefonicaPreset {
  /**
   * Assigned once at the end of the static block and shared by every caller.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    final TelephonyStackPreset.Builder preset = TelephonyStackPreset.Builder.newSipProviderInstance(
        TelephonyStackPresetName.newInstance("2CE2B5B5-2532-47EF-A85C-2242AFCCFAC8"),
        "O2 Telefonica", true);

    final InitializationOptions.Builder initialization = preset.getInitialization().newBuilder();

    // Disable RFC 4028
    {
      // Besides the RFC 4028 switch, the incoming destination is mapped from TARGET then TO, and
      // the outgoing P-Asserted-Identity from the ROUTE source alone.
      final SipUserAgentOptions.Builder sipUserAgentOptions = initialization.getSipUserAgentOptions().newBuilder();

      sipUserAgentOptions.setRfc4028Enabled(false);

      sipUserAgentOptions.setMapAddressIncomingRemoteDestination(
          SipuaMapAddressIncomingSource.TARGET,
          SipuaMapAddressIncomingSource.TO
      );

      // Mapping for outgoing From
      sipUserAgentOptions.setMapAddressOutgoingFrom(
          SipuaMapAddressOutgoingSource.SIPST,
          SipuaMapAddressOutgoingSource.LOCAL
      );

      // Mapping for outgoing P-Asserted-Identity header field
      sipUserAgentOptions.setMapAddressOutgoingPai(
          SipuaMapAddressOutgoingSource.ROUTE
      );

      // set SipUserAgentOptions
      initialization.setSipUserAgentOptions(sipUserAgentOptions.build());
    }

    // set pre set initialization
    preset.setInitialization(initialization.build());

    final PagesOptions.Builder pages = preset.getPages().newBuilder();

    // Init remote domain page
    {
      // The remote domain comes from the helper at the end of the class, which passes true as the
      // second setIri argument.
      final RemoteSipDomainPageOptions.Builder sipDomain = pages.getRemoteSipDomain().newBuilder();

      // Set domain to "sip:sipbusiness.telefonica.de"
      sipDomain.setSipDomain(getRemoteSipDomainSipDomain());

      // set preset instance to RemoteSipDomainPageOptionsBuilder
      pages.setRemoteSipDomain(sipDomain.build());
    }

    // Disable visibility of SIP Interconnection
    {
      // REGISTRATION type with the page hidden; the registration page below supplies the registrar
      // and AOR for that type.
      final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();

      sipInterconnection.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnection.setVisible(false);

      // set preset
      pages.setSipInterconnection(sipInterconnection.build());
    }

    // Store Auth name/password
    {
      // The credentials are fixed in the preset itself, so every configuration made from it starts
      // with the same user name and password.
      final ClientAuthenticationPageOptions.Builder clientAuthentication = pages.getClientAuthentication().newBuilder();

      clientAuthentication.setCredentials(SipauthCredentials.Builder.newInstance()
          .setUserName("Telefonica")
          .setPassword("O2ALLIP")
          .build()
      );

      // set preset
      pages.setClientAuthentication(clientAuthentication.build());
    }

    // Set Registrar IP to '192.168.222.1'
    {
      // The registrar is given as a literal IP address, not a host name. The AOR host is the
      // remote domain's host, the AOR user info equals the credential user name set above, and the
      // AOR host stays editable.
      final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();

      sipRegistration.setRegistrarIri("sip:192.168.222.1");

      sipRegistration.setAorHost("sipbusiness.telefonica.de");

      sipRegistration.setAorUserInfo("Telefonica");

      sipRegistration.setAorHostEditable(true);

      // set preset
      pages.setSipRegistration(sipRegistration.build());
    }

    // Set Proxy-IRI auto adjustment to: BASED_ON_SIP_REGISTRATION_REGISTRAR
    {
      // The proxy IRI auto adjustment is tied to the registration registrar, the IP address set
      // above; proxy options stay off.
      final ProxyPageOptions.Builder proxy = pages.getProxy().newBuilder();

      proxy.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);

      proxy.setOptionsActivated(false);

      // set preset
      pages.setProxy(proxy.build());
    }

    // set preset
    preset.setPages(pages.build());

    // Runs only after both setInitialization and setPages, so the stored preset holds every
    // section's changes.
    INSTANCE = preset.build();
  }

  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  private SipProviderO2TelefonicaPreset() {
  }

  /**
   * Builds a fresh SipDomainOptions holding only the remote domain IRI, with true as the second
   * setIri argument.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:sipbusiness.telefonica.de", true).build();
  }
}
