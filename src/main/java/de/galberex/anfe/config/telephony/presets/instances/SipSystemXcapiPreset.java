/*
 * Builds one fixed telephony stack preset when the class loads and hands that same object to every
 * caller. The static initializer works in a copy-modify-set-back style: it reads the builder's
 * current initialization and pages options, opens a new builder on each, changes a few values and
 * stores the built result back into the parent builder. The initialization part sets the SDP media
 * negotiation and SIP user agent defaults. The pages part makes SIP interconnection a trunk and
 * sets how the registration address-of-record is adjusted.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipSystemXcapiPreset {
   /**
    * Assigned exactly once by the static initializer; getInstance returns this shared instance.
    */
   private static final TelephonyStackPreset INSTANCE;

   static {
      // The preset name is a fixed identifier string and the second argument is its display label.
      TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
            TelephonyStackPresetName.newInstance("9F7525B3-284D-459F-89DD-CC304AED0D17"), "XCAPI");

      final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

      // Each nested options object is copied into its own builder, edited and then set back,
      // because it is read through a getter and changing the copy alone would not reach the
      // parent.
      final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder
            .getMediaNegotiationViaSdpOptions().newBuilder();
      mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
      initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

      final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
            .newBuilder();
      sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.GALBEREX_XCAPI);
      initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

      // Must run after both nested options are set back, otherwise their new defaults would be
      // missing from the built initialization.
      presetBuilder.setInitialization(initializationBuilder.build());

      final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
            .getSipInterconnection().newBuilder();
      sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
      pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

      final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
            .getSipRegistration().newBuilder();
      // The registration user info is taken from the client authentication credentials' user name,
      // and the host from the registrar IRI.
      sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
            SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationPageOptionsBuilder
            .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

      presetBuilder.setPages(pagesOptionsBuilder.build());

      // Any exception thrown while building fails class initialization, so getInstance can never
      // see a half-built preset.
      INSTANCE = presetBuilder.build();
   }

   public static TelephonyStackPreset getInstance() {
      return INSTANCE;
   }

   /**
    * Private and empty, so the class serves only as a holder for the static preset.
    */
   private SipSystemXcapiPreset() {
   }
}
