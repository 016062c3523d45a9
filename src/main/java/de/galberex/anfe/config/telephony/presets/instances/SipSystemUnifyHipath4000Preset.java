/*
 * Builds a SIP-system telephony stack preset once, at class initialization, and returns it from
 * getInstance. The initialization options make the user agent assume RFC 3891 support and set the
 * SDP media negotiation defaults. The page options select a TRUNK interconnection and two
 * registration auto-adjustments. Its settings match those of SipSystemUnifyOpenScape4000Preset;
 * only the name string and the label differ. Each options object is reopened with newBuilder,
 * changed, built and set back, and INSTANCE is built last.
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

/**
 * Holds the preset for SIP systems with the name {@code Unify HiPath 4000-Serie/HG 3500}.
 */
public final class SipSystemUnifyHipath4000Preset {

    /**
     * Assigned exactly once by the static block; all getInstance calls share this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts a SIP-system preset with a fixed name made from a constant string, plus the label
        // shown for it.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("70113F7B-F1DA-40A0-A22F-D196990D9734"),
                        "Unify HiPath 4000-Serie/HG 3500");

        // --------------------------------------------------------------------------------------------------------------------
        // INITIALIZATION OPTIONS
        // --------------------------------------------------------------------------------------------------------------------

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        {
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // Marks RFC 3891, the SIP Replaces header extension, as assumed supported in the user
            // agent options; the other user agent settings are left as the builder has them.
            sipUserAgentOptionsBuilder.setRfc3891AssumeSupported(true);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }

        {
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            // Replaces the SDP media negotiation defaults with the MnsDefaults constant named
            // here.
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.UNIFY_OPENSCAPE_4000);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        }

        // Both initialization edits are in the builder by now, so a single set carries them into
        // the preset.
        presetBuilder.setInitialization(initializationBuilder.build());

        // --------------------------------------------------------------------------------------------------------------------
        // PAGES OPTIONS
        // --------------------------------------------------------------------------------------------------------------------

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // Preselects TRUNK as the SIP interconnection type.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // Sets only the AOR user info and AOR host adjustments. The AOR host follows the
            // registrar IRI, whose own adjustment is not chosen here and stays as the registration
            // builder starts with it.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        // Pages must be in the preset builder before build() below assigns INSTANCE.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // --------------------------------------------------------------------------------------------------------------------

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same preset on every call; the first use of the class runs the static block that
     * builds it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Hidden constructor.
     */
    private SipSystemUnifyHipath4000Preset() {
    }
}
