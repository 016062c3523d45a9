/*
 * Builds a fixed SIP trunk preset once, when the class loads. It changes only the user agent's
 * outgoing P-Asserted-Identity and To mappings in the initialization options, then fills in the
 * remote domain, interconnection and registration pages. Initialization is stored with
 * setInitialization before the page builder is opened, pages with setPages, and the finished
 * preset is held in a final field that getInstance returns. Every section copies its current value
 * from the parent builder, changes it and writes it back before the parent is built.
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderOpenCellularSipTrunkingPreset {
  private static final TelephonyStackPreset INSTANCE;

  static {
    final TelephonyStackPreset.Builder preset = TelephonyStackPreset.Builder.newSipProviderInstance(
        TelephonyStackPresetName.newInstance("EF4028EF-06D9-4A1D-A588-9628460FE071"),
        "OpenCellular SIP Trunk", true);

    final InitializationOptions.Builder initialization = preset.getInitialization().newBuilder();

    // Address mapping for outgoing requests
    {
      // P-Asserted-Identity is mapped from LOCAL only and To from REMOTE only; no incoming mapping
      // is changed, so those stay at the preset defaults.
      final SipUserAgentOptions.Builder sipUserAgentOptions = initialization.getSipUserAgentOptions()
          .newBuilder();

      // Mapping for outgoing P-Asserted-Identity header field
      sipUserAgentOptions.setMapAddressOutgoingPai(
          SipuaMapAddressOutgoingSource.LOCAL
      );
      sipUserAgentOptions.setMapAddressOutgoingTo(
          SipuaMapAddressOutgoingSource.REMOTE
      );

      // set SipUserAgentOptions
      initialization.setSipUserAgentOptions(sipUserAgentOptions.build());
    }

    // set pre set initialization
    preset.setInitialization(initialization.build());

    final PagesOptions.Builder pages = preset.getPages().newBuilder();

    // Init Remote domain page
    {
      // The remote domain comes from the helper at the end of the class and uses the same host as
      // the registrar IRI below.
      final RemoteSipDomainPageOptions.Builder sipDomain = pages.getRemoteSipDomain().newBuilder();

      // Set domain to "sip:voip1.ngn-connect.de"
      sipDomain.setSipDomain(getRemoteSipDomainSipDomain());

      // set preset instance to RemoteSipDomainPageOptionsBuilder
      pages.setRemoteSipDomain(sipDomain.build());
    }

    // Disable visibility of SIP Interconnection
    {
      // REGISTRATION type with the page hidden, which the registration page below then configures.
      final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();

      sipInterconnection.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnection.setVisible(false);

      // set preset
      pages.setSipInterconnection(sipInterconnection.build());
    }

    // Set Registrar IRI to 'sip:voip1.ngn-connect.de'
    {
      // The registrar IRI is fixed and the AOR host follows it. The AOR user info follows the
      // client authentication user name, which this preset does not set.
      final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();

      sipRegistration.setRegistrarIri("sip:voip1.ngn-connect.de");

      sipRegistration.setAorUserInfoAutoAdjustment(
          SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME
      );
      sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

      // set preset
      pages.setSipRegistration(sipRegistration.build());
    }

    // set preset
    preset.setPages(pages.build());

    // Stores the preset only after both setInitialization and setPages have run.
    INSTANCE = preset.build();
  }

  /**
   * Returns the one shared preset built in the static block.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  private SipProviderOpenCellularSipTrunkingPreset() {
  }

  /**
   * Builds a fresh SipDomainOptions holding only the IRI, with true as the second setIri argument.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:voip1.ngn-connect.de", true).build();
  }
}
