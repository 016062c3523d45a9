/*
 * Builds one SIP-system preset when the class is initialized, in two phases on the same preset
 * builder. First, the initialization options are edited. SDP media negotiation, the SIP user agent
 * and the SIP transport layer (nested inside the SIP options) each get a defaults selection.
 * Second, the pages options fix the interconnection type to TRUNK and set how the registration
 * address-of-record is auto-adjusted. Every nested builder is built and set on its parent before
 * the parent is built, and the finished preset is kept in a static final field.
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

public final class SipSystemMiaRecPreset {

    /**
     * Assigned once in the static block; getInstance always returns this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {

        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("8bd84997-be49-45ec-90ff-8a3c08dc31bd"), "MiaRec");

        // The initialization options are edited as a whole. A builder is derived from the current
        // ones, three groups are changed inside it, and the result is set on the preset builder
        // only after all three have been written back.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            {
                // Media negotiation via SDP uses the GALBEREX_XCAPI defaults set, while the user
                // agent below uses STANDARD; each group takes its own defaults type.
                mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
            }
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        }
        {
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            {
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.STANDARD);
            }
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        {
            // The transport layer options live inside the SIP options, so two builder levels are
            // needed. The transport builder's result is set on the SIP options builder, whose
            // result is then set on the initialization builder. Leaving out either setter keeps
            // the UDP_ONLY selection from reaching the preset.
            SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
            {
                SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                {
                    sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
                }
                sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());
            }
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        // Initialization and pages are set on the preset builder separately; both must be set
        // before the final build.
        presetBuilder.setInitialization(initializationBuilder.build());

        // The page settings below are the same kind as the initialization ones: a derived builder
        // per page, built and set back on the pages builder.
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // The AOR user info follows the client authentication user name, and the AOR host
                // follows the registrar IRI.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // The built preset combines both phases; later changes to presetBuilder would not be seen
        // through INSTANCE because nothing builds again.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private so no instances exist; the class is only a holder for INSTANCE.
     */
    private SipSystemMiaRecPreset() { }

}
