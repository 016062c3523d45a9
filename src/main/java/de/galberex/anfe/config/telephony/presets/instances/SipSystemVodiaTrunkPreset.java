/*
 * Builds one SIP-system telephony stack preset during class initialization and hands the same
 * object to each caller of getInstance. Among the initialization options, it narrows the media
 * transport flags inside the SDP negotiation options and sets the SIP registrar to maintain flows.
 * Among the page options, it fixes the interconnection type to REGISTRAR and hides that page, and
 * it sets the two registration auto-adjustments. Nested builders are built and stored into their
 * parents from the innermost outward, and the preset is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;

public final class SipSystemVodiaTrunkPreset {

    /**
     * Assigned once, at the end of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("EB861E44-CD96-053E-A09C-913D0FE3D5C9"),
                "Vodia");

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {

            MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

            // If the negotiation options hold no explicit transport options, orDefault falls back
            // to the default for whatever defaults the builder currently reports. Because
            // getDefaults is read at this point, any setDefaults call would have to come before
            // this line for the fallback to follow it.
            ImnOptions.Builder imnOptionsBuilder = mediaNegotiationViaSdpOptionsBuilder.getTransportImnOptions().orDefault(
                    MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(mediaNegotiationViaSdpOptionsBuilder.getDefaults())).newBuilder();

            // Both flags are given in one varargs call on the transport options builder taken from
            // either the explicit or the fallback value.
            imnOptionsBuilder.setTransportFlags(ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY, ImnTransportFlag.UDP);

            mediaNegotiationViaSdpOptionsBuilder.setTransportImnOptions(imnOptionsBuilder.build());

            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

            SipRegistrarOptions.Builder sipRegistrarOptionsBuilder = initializationBuilder.getSipRegistrarOptions().newBuilder();
            // Only the flow setting changes here; the other registrar options stay as the
            // initialization builder supplied them.
            sipRegistrarOptionsBuilder.setMaintainFlows(true);
            initializationBuilder.setSipRegistrarOptions(sipRegistrarOptionsBuilder.build());

            // Runs after both the negotiation options and the registrar options have been stored,
            // so the built initialization contains both.
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP Interconnection

            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRAR);
            sipInterconnectionPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            // SIP Registration

            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

            // The user part follows the client authentication user name and the host follows the
            // registrar IRI, as in the other presets here.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built last, after setInitialization and setPages.
        INSTANCE = presetBuilder.build();
    }

    private SipSystemVodiaTrunkPreset() {
        // prevent instantiation
    }

}
