/*
 * Builds, once during class initialization, the single TelephonyStackPreset for a
 * registration-based SIP trunk to sip:sip.sonetel.com and hands it out through getInstance. The
 * static block starts from a SIP provider preset builder. For each section it takes that section's
 * current options, derives a builder from them, changes a few fields and writes the built result
 * back into the parent builder. The preset itself is built last. Because each set call stores a
 * finished object, a child must be built and set before its parent is built, or the change never
 * reaches the preset.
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Preconfigured options describing a SIP trunk with Sonetel.
 */
public final class SipProviderSonetelPreset {

  /** See class javadoc. */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // Setup preset builder
    final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
        .newSipProviderInstance(
            TelephonyStackPresetName.newInstance("BA0C64DB-95F8-43EB-85B0-BBFD5DA4773E"),
            "Sonetel", true);

    // Initialization
    final InitializationOptions.Builder initializationBuilder =
        presetBuilder.getInitialization().newBuilder();
    // Starts from the preset's current SIP user agent options, so only the three outgoing address
    // mappings below are changed here.
    final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
        initializationBuilder.getSipUserAgentOptions().newBuilder();
    // The Pai and Ppi mappings for outgoing requests both take the LOCAL source, while the To
    // mapping below takes REMOTE.
    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
        SipuaMapAddressOutgoingSource.LOCAL);
    sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(
        SipuaMapAddressOutgoingSource.LOCAL);
    sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(
        SipuaMapAddressOutgoingSource.REMOTE);
    // The changes reach the preset only once this built object is stored here and the
    // initialization options are then stored in the preset builder on the next line.
    initializationBuilder.setSipUserAgentOptions(
        sipUserAgentOptionsBuilder.build());
    presetBuilder.setInitialization(initializationBuilder.build());

    // Pages
    final PagesOptions.Builder pagesOptionsBuilder =
        presetBuilder.getPages().newBuilder();

    {
      // Remote SIP domain
      final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
          pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
      // The remote domain comes from getRemoteSipDomainSipDomain as sip:sip.sonetel.com; the
      // registrar IRI below repeats the same literal, so the two must change together.
      remoteSipDomainPageOptionsBuilder
          .setSipDomain(getRemoteSipDomainSipDomain());
      pagesOptionsBuilder.setRemoteSipDomain(
          remoteSipDomainPageOptionsBuilder.build());
    }

    {
      // SIP interconnection
      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
          pagesOptionsBuilder.getSipInterconnection().newBuilder();
      // Interconnection is fixed to registration and the page is not visible, so no other
      // interconnection type is offered.
      sipInterconnectionPageOptionsBuilder.setType(
          SipInterconnectionType.REGISTRATION);
      sipInterconnectionPageOptionsBuilder.setVisible(false);
      pagesOptionsBuilder.setSipInterconnection(
          sipInterconnectionPageOptionsBuilder.build());
    }

    {
      // SIP registration
      final SipRegistrationPageOptions.Builder
          sipRegistrationPageOptionsBuilder =
          pagesOptionsBuilder.getSipRegistration().newBuilder();
      // The registrar IRI is set to follow the remote SIP domain, and the explicit value given
      // next matches that domain.
      sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
          SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
      sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.sonetel.com");
      // The address-of-record user part is taken from the client authentication user name and its
      // host from the registrar IRI, so with these values the host comes from sip:sip.sonetel.com.
      sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
          SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
          SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesOptionsBuilder.setSipRegistration(
          sipRegistrationPageOptionsBuilder.build());
    }

    // Pages are stored only after all three page sections have been set on pagesOptionsBuilder.
    presetBuilder.setPages(pagesOptionsBuilder.build());

    // Build preset
    INSTANCE = presetBuilder.build();
  }

  /**
   * Returns this preset instance.
   *
   * @return see class javadoc
   */
  public static TelephonyStackPreset getInstance() {
    // Return this preset instance
    return INSTANCE;
  }

  // CHECKSTYLE:OFF
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    // CHECKSTYLE:ON
    // Return a SIP domain representing the remote SIP domain
    return SipDomainOptions.Builder.newInstance()
        .setIri("sip:sip.sonetel.com", true).build();
  }

  /**
   * Private constructor to prevent instantiation.
   */
  private SipProviderSonetelPreset() {
    // Do nothing
  }

}
