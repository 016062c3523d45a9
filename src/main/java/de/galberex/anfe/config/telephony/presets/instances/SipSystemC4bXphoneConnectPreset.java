/*
 * Builds one SIP-system telephony stack preset at class load and returns that same object from
 * getInstance. The static block names the preset with a fixed UUID and a display label and sets
 * the initialization options through nested builders. It then changes just two pages, setting the
 * SIP interconnection type to TRUNK and the SIP registration AOR auto adjustments, and builds
 * INSTANCE last.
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

/**
 * {@link TelephonyStackPreset} instance.
 *
 */
public final class SipSystemC4bXphoneConnectPreset {

    /**
     * Set once at the end of the static block. If a build call throws there, the class fails to
     * initialize and getInstance cannot be reached.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Every call returns the same preset built at class load.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The UUID string is the preset name, and the second argument is its label. Both differ
        // from the localhost C4B preset.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("2d9a207a-defe-4a54-acbc-78a0c3baae01"),
                "C4B XPhone Connect");

        // The initialization defaults match the localhost C4B preset, the GALBEREX_XCAPI variant
        // for both media negotiation and the SIP user agent. The only difference is that no
        // network or port pages are set here.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                    initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.GALBEREX_XCAPI);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());

        // Page edits reach the preset only through setPages, which has to come before
        // presetBuilder.build.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // TRUNK is set, but unlike the localhost preset the page is not hidden.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The AOR user info follows the client authentication user name and the AOR host
            // follows the registrar IRI, the same pair as in the other presets here.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                    SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                    SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after both the initialization and the pages have been set back, so INSTANCE holds
        // both.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Private and empty, so only the static preset is used.
     */
    private SipSystemC4bXphoneConnectPreset() {
    }

}
