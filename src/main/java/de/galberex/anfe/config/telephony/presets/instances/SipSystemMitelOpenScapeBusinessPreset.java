/*
 * Builds one SIP-system telephony stack preset when the class is first initialized and returns
 * that same object from every getInstance call. makeInstance edits two groups of settings on a new
 * SIP-system preset builder. The first is the initialization options, here SDP negotiation
 * defaults and SIP user agent media flags. The second is the page options, here interconnection
 * type and registration address adjustment. For each group it reads the current options from the
 * parent builder, derives a builder, sets values, builds, and stores the result back with the
 * matching setter before the parent itself is built.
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

public final class SipSystemMitelOpenScapeBusinessPreset
{
    /**
     * Set in the static initializer, so the preset is built once and shared by all callers.
     */
    private static final TelephonyStackPreset INSTANCE = makeInstance();

    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    private static TelephonyStackPreset makeInstance()
    {
        // The display name and id are all that identify this preset. Anything the code below does
        // not set keeps the value from newSipSystemInstance.
        TelephonyStackPreset.Builder presetBuilder =
            TelephonyStackPreset.Builder.newSipSystemInstance(
                // Id (GUID/UUID to provide distinguishing of presets - never change that in later versions!)
                TelephonyStackPresetName.newInstance("12ADB566-1074-4CF8-A927-4BD3A1B5DF34"),

                // Name (as listed in comboboxes etc.)
                "Mitel OpenScape Business"
            );

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        // ======= //

        MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

        // Picks a named set of SDP negotiation defaults instead of the ones the initialization
        // options carried.
        mediaNegotiationViaSdpOptionsBuilder
                .setDefaults(MnsDefaults.UNIFY_HIPATH_3000)
        ;

        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

        // ======= //

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

        // All four flags go in one call, so the flag set is whatever setMediaFlags makes of
        // exactly these values. Three of the flags concern outgoing offers (in every INVITE, in
        // UPDATE, in PRACK) and one concerns incoming offers in UPDATE.
        sipUserAgentOptionsBuilder
                .setMediaFlags(
                        SipuaMediaFlag.OUTGOING_OFFER_IN_EVERY_INVITE,
                        SipuaMediaFlag.OUTGOING_OFFER_IN_UPDATE,
                        SipuaMediaFlag.OUTGOING_OFFER_IN_PRACK,
                        SipuaMediaFlag.INCOMING_OFFER_IN_UPDATE
                )
        ;

        // Without this store the media flags would stay on the discarded sub-builder and not reach
        // the preset.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // ======= //

        presetBuilder.setInitialization(initializationBuilder.build());

        // ======= //

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // ======= //

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
            pagesOptionsBuilder.getSipInterconnection().newBuilder();

        // Interconnection type for this preset is trunk.
        sipInterconnectionPageOptionsBuilder
                .setType(SipInterconnectionType.TRUNK)
        ;

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // ======= //

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration().newBuilder();

        // The address-of-record user part is auto-adjusted from the client authentication user
        // name, and its host from the registrar IRI.
        sipRegistrationPageOptionsBuilder
                .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME)
                .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI)
        ;

        // Registration options must be stored before setPages builds the page options, otherwise
        // the adjustments are lost.
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // ======= //

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // ======= //

        return presetBuilder.build();
    }

    /**
     * Private and empty, so the class is only a holder for the shared preset and is never
     * instantiated.
     */
    private SipSystemMitelOpenScapeBusinessPreset()
    {}
}
