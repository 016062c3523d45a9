/*
 * Builds one SIP-system telephony stack preset in a static initializer and returns that same
 * object from getInstance. Every nested options object is edited the same way: take the current
 * value from the parent builder, call newBuilder on it, change only the settings named here, build
 * it, and set it back into the parent. A parent is built only after all of its children have been
 * set back. This preset selects secure SDP media negotiation and SIP transport defaults and
 * standard user-agent defaults. It sets a trunk interconnection and address-of-record
 * auto-adjustment for registration, and it limits the certificate page to importing.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * "New Voice Mobicall (secure)" preset.
 */
public final class SipSystemNewVoiceMobicallSecurePreset {

    /**
     * Assigned exactly once, at the end of the static block. The JVM completes class
     * initialization before getInstance can run, so callers only ever see the finished preset,
     * never a partly built one.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The identifier string differs from the one used by every other preset shown here, so it
        // must stay unique when this class is copied to make a new preset. The second argument is
        // the readable title and is passed separately.
        final TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipSystemInstance(
                        TelephonyStackPresetName.newInstance("49e78756-6405-466e-b91c-4c95d1300cb9"),
                        "New Voice Mobicall (secure)");

        // INITIALIZATION
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // MEDIA NEGOTIATION VIA SDP OPTIONS
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                    initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            {
                // Only the defaults selector changes here. Every other SDP option keeps whatever
                // newBuilder produced from the initialization's current value.
                mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
            }
            // Without this set-back, the secure defaults chosen on the builder above would have no
            // path into initializationBuilder.
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

            // SIP USER AGENT OPTIONS
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                    initializationBuilder.getSipUserAgentOptions().newBuilder();
            {
                // The user agent gets the STANDARD defaults, while SDP negotiation and transport
                // get their STANDARD_SECURE variants.
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.STANDARD);
            }
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

            // SIP OPTIONS
            final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
            {
                // TRANSPORT OPTIONS
                final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder =
                        sipOptionsBuilder.getTransportOptions().newBuilder();
                {
                    // Transport options sit one level deeper, inside SipOptions, so this change
                    // needs two set-backs: first into sipOptionsBuilder, then sipOptionsBuilder
                    // into initializationBuilder.
                    sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
                }
                sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());
            }
            // This must come after the transport set-back above. Otherwise the built SipOptions
            // would lack the secure transport defaults.
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        // Built only after the SDP, user-agent and SIP groups have all been set back, so the
        // initialization carries all three changes together.
        presetBuilder.setInitialization(initializationBuilder.build());

        // PAGES
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP INTERCONNECTION PAGE OPTIONS
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                // TRUNK is the same interconnection type that every preset shown here sets.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // SIP REGISTRATION PAGE OPTIONS
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // The address-of-record user part is adjusted from the client authentication
                // credentials user name. The host part, in the next statement, is adjusted from
                // the registrar IRI.
                sipRegistrationPageOptionsBuilder
                        .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

            // CERTIFICATE AND PRIVATE KEY PAGE OPTIONS
            final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder =
                    pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
            {
                // Visibility and activation are two separate flags, and both are switched on.
                certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
                certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
                // Making import the default keeps the starting mode in line with the only
                // certificate option left enabled below.
                certificateAndPrivateKeyPageOptionsBuilder
                        .setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);

                // only importing an existing certificate and private key is offered
                certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
                certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
            }
            // Set back only after all five certificate page settings have been applied to the
            // builder.
            pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
        }
        // Follows the set-backs for the interconnection, registration and certificate pages;
        // calling it earlier would drop those page edits from the preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Runs last, once both initialization and pages are set. Its result is the single object
        // getInstance returns.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same preset object on every call; no new instance or copy is made here.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class cannot be instantiated and serves only as the holder of INSTANCE.
     */
    private SipSystemNewVoiceMobicallSecurePreset() {
    }
}
