/*
 * Builds one SIP-system telephony stack preset when the class is first initialized and hands out
 * that same object through getInstance. makeInstance starts from a new SIP-system preset builder,
 * then changes two groups of settings: the initialization options (SIP user agent and SDP media
 * negotiation) and the page options (SIP interconnection and registration). Each group is edited
 * the same way: read its current options from the parent builder, derive a builder, set values,
 * build, and store the result back. Inner options must be stored before the enclosing builder is
 * built, or the change never reaches the preset.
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

public final class SipSystemMitelOpenScape4000Preset
{
    /**
     * Set in the static initializer, so makeInstance runs once per class loading and every
     * getInstance call returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE = makeInstance();

    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    private static TelephonyStackPreset makeInstance()
    {
        // Id and display name are fixed here; every setting not changed below keeps whatever
        // newSipSystemInstance gives it.
        TelephonyStackPreset.Builder presetBuilder =
            TelephonyStackPreset.Builder.newSipSystemInstance(
                // Id (GUID/UUID to provide distinguishing of presets - never change that in later versions!)
                TelephonyStackPresetName.newInstance("7FB79EF5-DD82-492E-A35E-45D516126694"),

                // Name (as listed in comboboxes etc.)
                "Mitel OpenScape 4000"
            );

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        // ======= //

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

        // Has the user agent assume that the peer supports the RFC 3891 Replaces header.
        sipUserAgentOptionsBuilder
                .setRfc3891AssumeSupported(true)
        ;

        // Storing the built options back is the only way the change reaches the initialization
        // builder; setInitialization further down does the same one level up.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // ======= //

        MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder
                = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

        // Replaces the inherited SDP negotiation settings with a named set of defaults.
        mediaNegotiationViaSdpOptionsBuilder
                .setDefaults(MnsDefaults.UNIFY_OPENSCAPE_4000)
        ;

        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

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

        // Both parts of the registration address of record are auto-adjusted: the user part from
        // the client authentication user name, the host from the registrar IRI.
        sipRegistrationPageOptionsBuilder
                .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME)
                .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI)
        ;

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // ======= //

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // ======= //

        return presetBuilder.build();
    }

    /**
     * Private and empty, so the class is never instantiated and serves only as a holder for the
     * shared preset.
     */
    private SipSystemMitelOpenScape4000Preset()
    {}
}
