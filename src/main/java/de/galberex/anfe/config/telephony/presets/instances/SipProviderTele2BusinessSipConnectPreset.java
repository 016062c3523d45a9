package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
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

/**
 * <h1>Tele2 Business SIP Connect</h1>
 *
 * Telephony stack preset with the following properties:
 * <table>
 *   <tr><td><b>Type</b></td><td>SIP provider</td></tr>
 *   <tr><td colspan="2"><b>Remote SIP domain (remote-sip-domain)</b></td></tr>
 *   <tr><td><i>Domain IRI</i></td><td><em>sip:referenz.utafon.at</em></td></tr>
 *   <tr><td colspan="2"><b>SIP interconnection (sip-interconnection)</b></td></tr>
 *   <tr><td><i>Type</i></td><td>{@link SipInterconnectionType#REGISTRATION}</td></tr>
 *   <tr><td><i>Visible</i></td><td>false</td></tr>
 *   <tr><td colspan="2"><b>SIP registration (sip-registration)</b></td></tr>
 *   <tr><td><i>Registrar</i></td><td><em>sip:sip-reg-a.utanet.at:5082</em></td></tr>
 *   <tr><td><i>Address of record - URI - Userinfo - Auto adjustment</i></td><td>{@link SipRegistrationAorUserInfoAutoAdjustment#BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME}</td></tr>
 *   <tr><td><i>Address of record - URI - Host - Auto adjustment</i></td><td>{@link SipRegistrationAorHostAutoAdjustment#BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI}</td></tr>
 *   <tr><td colspan="2"><b>Proxy (proxy)</b></td></tr>
 *   <tr><td><i>IRI</i></td><td><em>sip:sip-reg-a.utanet.at:5082</em></td></tr>
 *   <tr><td><i>IRI auto adjustment</i></td><td>{@link ProxyIriAutoAdjustment#BASED_ON_SIP_REGISTRATION_REGISTRAR}</td></tr>
 * </table>
 *
 */
public final class SipProviderTele2BusinessSipConnectPreset {

  /**
   * Built once in the static initializer and shared by every caller of getInstance().
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    {
      // The name string is the preset's fixed identifier. Changing it makes this a different
      // preset to anything that stored the old name. The boolean passed here is the same in the
      // other provider presets shown.
      TelephonyStackPreset.Builder presetBuilder =
          TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("8817BA78-39DA-48B7-B90C-CF315BB1288E"),
              "Tele2 Business SIP Connect", false);

      // Configure telephony stack preset 'pages' options.

      PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

      // Configure telephony stack preset 'pages' options 'remote-sip-domain' options.

      {
        // Each page section starts from the builder's current options for that page. Only the
        // values set in the section are changed, and the result is written back with the matching
        // setter.
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

        // The domain host differs from the registrar host, so it cannot be derived from the
        // registrar and is set explicitly.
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

        // The explicit port is part of the value. The proxy below repeats the same string, so
        // change both together.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip-reg-a.utanet.at:5082"); // Same value is used for the proxy below.

        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

        // The address-of-record host follows the registrar IRI set just above, so a registrar
        // change also changes the registered host.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
      }

      // Configure telephony stack preset 'pages' options 'proxy' options.

      {
        // The proxy section is configured only after the registration section, because its auto
        // adjustment refers to the registrar.
        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

        proxyPageOptionsBuilder.setIri("sip:sip-reg-a.utanet.at:5082"); // Same value as the registrar above.

        // Keeps the proxy tied to the registrar. The fixed IRI above is the initial value.
        proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);

        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
      }

      // Apply 'pages' options.

      presetBuilder.setPages(pagesOptionsBuilder.build());

      // INSTANCE is assigned exactly once, here. The initializer must finish every page before
      // this build.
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
   * The second argument to setIri is true here, as in the other presets shown.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:referenz.utafon.at", true).build();
  }

  /**
   * Not instantiable. Use getInstance().
   */
  private SipProviderTele2BusinessSipConnectPreset() {
  }

}
