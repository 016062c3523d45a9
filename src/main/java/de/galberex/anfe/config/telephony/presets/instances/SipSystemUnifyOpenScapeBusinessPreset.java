/*
 * Builds one telephony stack preset for a SIP system during class initialization, and getInstance
 * hands that same object to every caller. The static block starts from a SIP-system preset builder
 * that carries a fixed name identifier and a display label. It then changes two areas: the
 * initialization options (SDP media negotiation defaults and SIP user agent media flags) and the
 * page options (interconnection type and registration auto-adjustments). Each nested options
 * object is edited through its own builder, built, and stored back into its parent, innermost
 * first. The preset itself is built last.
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
import de.galberex.xzwo.sipua.SipuaMediaFlag;

public final class SipSystemUnifyOpenScapeBusinessPreset {

    /**
     * Assigned exactly once, at the end of the static block; being final, it cannot be reassigned
     * anywhere else.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The block only modifies what this factory returns; nothing is configured before it.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("91644D04-4779-45A4-BB80-D219A21DEB69"),
                "Unify OpenScape Business");

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            // Only the defaults selector changes here; no individual SDP option is overridden.
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.UNIFY_HIPATH_3000);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // All four flags are passed in a single varargs call, so to change the set, edit this
            // list.
            sipUserAgentOptionsBuilder.setMediaFlags(
                    SipuaMediaFlag.OUTGOING_OFFER_IN_EVERY_INVITE,
                    SipuaMediaFlag.OUTGOING_OFFER_IN_UPDATE,
                    SipuaMediaFlag.OUTGOING_OFFER_IN_PRACK,
                    SipuaMediaFlag.INCOMING_OFFER_IN_UPDATE);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

            // Runs after both nested setters above so that the built initialization includes the
            // media negotiation and user agent settings.
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP Interconnection

            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

            // The interconnection type is fixed to TRUNK, but the page's visibility is left at
            // whatever the builder already holds.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            // SIP Registration

            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

            // The address-of-record user part follows the client authentication user name, and the
            // host part follows the registrar IRI; all five presets in this package set this same
            // pair.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after both setInitialization and setPages, so INSTANCE reflects every adjustment
        // above; getInstance returns this object on every call.
        INSTANCE = presetBuilder.build();
    }

    private SipSystemUnifyOpenScapeBusinessPreset() {
        // prevent instantiation
    }

}
