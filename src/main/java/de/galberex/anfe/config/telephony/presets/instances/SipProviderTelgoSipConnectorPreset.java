package de.galberex.anfe.config.telephony.presets.instances;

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

/**
 * <h1>telgo SIP Connector</h1>
 *
 * Telephony stack preset with the following properties:
 * <table>
 *   <tr><td><b>Type</b></td><td>SIP provider</td></tr>
 *   <tr><td colspan="2"><b>Remote SIP domain (remote-sip-domain)</b></td></tr>
 *   <tr><td><i>Domain IRI</i></td><td><em>sip:trunk1.at.telgo.cc</em></td></tr>
 *   <tr><td colspan="2"><b>SIP interconnection (sip-interconnection)</b></td></tr>
 *   <tr><td><i>Type</i></td><td>{@link SipInterconnectionType#REGISTRATION}</td></tr>
 *   <tr><td><i>Visible</i></td><td>false</td></tr>
 *   <tr><td colspan="2"><b>SIP registration (sip-registration)</b></td></tr>
 *   <tr><td><i>Registrar</i></td><td><em>sip:trunk1.at.telgo.cc</em></td></tr>
 *   <tr><td><i>Address of record - URI - Userinfo - Auto adjustment</i></td><td>{@link SipRegistrationAorUserInfoAutoAdjustment#BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME}</td></tr>
 *   <tr><td><i>Address of record - URI - Host - Auto adjustment</i></td><td>{@link SipRegistrationAorHostAutoAdjustment#BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI}</td></tr>
 * </table>
 *
 */
public final class SipProviderTelgoSipConnectorPreset {

  /**
   * Built once in the static initializer and shared by every caller of getInstance().
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    {
      // The name string is the preset's fixed identifier. Changing it makes this a different
      // preset to anything that stored the old name.
      TelephonyStackPreset.Builder presetBuilder =
          TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("C0760FDF-4624-4083-B50E-A63DD35A9C95"),
              "telgo SIP Connector", false);

      // Configure telephony stack preset 'pages' options.

      PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

      // Configure telephony stack preset 'pages' options 'remote-sip-domain' options.

      {
        // Each page section starts from the builder's current options for that page and writes the
        // result back with the matching setter.
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

        // The domain uses the same host as the registrar below, so the two values must be kept
        // equal by hand.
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

        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:trunk1.at.telgo.cc"); // Same host as the remote SIP domain below.

        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

        // The address-of-record host follows the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
      }

      // Apply 'pages' options.

      presetBuilder.setPages(pagesOptionsBuilder.build());

      // INSTANCE is assigned exactly once, here, after the pages are applied.
      INSTANCE = presetBuilder.build();
    }

  }

  /**
   * Returns the same shared preset on every call.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:trunk1.at.telgo.cc", true).build();
  }

  /**
   * Not instantiable. Use getInstance().
   */
  private SipProviderTelgoSipConnectorPreset() {
  }

}
