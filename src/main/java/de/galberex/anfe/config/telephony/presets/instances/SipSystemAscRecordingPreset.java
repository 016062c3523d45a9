/*
 * Builds one SIP system TelephonyStackPreset during class initialization and returns it from
 * getInstance. It changes three initialization groups: media negotiation defaults, user agent
 * defaults, and SIP transport defaults. The transport group sits inside the SIP options, so it is
 * built and set two levels deep. The page options then get a trunk interconnection and
 * registration address-of-record adjustment before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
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
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * The {@link TelephonyStackPreset} instance for the ASC Recording.
 *
 * This uses the UDP-only SIP transport defaults.
 */
public final class SipSystemAscRecordingPreset {

    /**
     * Assigned once in the static block, so every getInstance call returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("d8080695-9ef9-43d5-bc7f-0276cbdcf871"), "ASC Recording");

        // A single initialization builder collects all three changes below. It is built and set on
        // the preset builder only after the last one, so a change added after that line would not
        // take effect.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
        // Media negotiation uses the GALBEREX_XCAPI defaults and the user agent the STANDARD
        // defaults.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
        // The media options must be set back before the next group is edited, or the builder keeps
        // the unchanged value.
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.STANDARD);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // The transport options are nested in the SIP options, so two set calls are needed in
        // order: transport into SIP options, then SIP options into initialization.
        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        // UDP_ONLY transport defaults are selected here. The SIP options themselves are otherwise
        // left as they were.
        sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
        sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        // The pages are handled separately from initialization, following the same build and
        // set-back pattern.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The user part comes from the authentication user name and the host from the registrar
        // IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // If any build above throws, class initialization fails and this class cannot be used
        // afterwards.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class only serves the shared instance.
     */
    private SipSystemAscRecordingPreset() {
    }
}
