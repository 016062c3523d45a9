/*
 * Builds a SIP-system telephony stack preset once, at class initialization, and returns it from
 * getInstance. In the initialization options, only the SDP media negotiation defaults change. In
 * the page options, a TRUNK interconnection is selected and two of the registration
 * auto-adjustments are set. Each options object is reopened from its enclosing builder with
 * newBuilder, changed, built and set back. The initialization section is set before the pages
 * section, and INSTANCE is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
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
 * Holds the preset for SIP systems with the name {@code Unify HiPath 3000-Serie/HG 1500}.
 */
public final class SipSystemUnifyHipath3000Preset {

    /**
     * Assigned exactly once by the static block; all getInstance calls share this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts a SIP-system preset with a fixed name made from a constant string, plus the label
        // shown for it.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("C9720122-4774-404C-8F63-DA08FDB16425"),
                        "Unify HiPath 3000-Serie/HG 1500");

        // --------------------------------------------------------------------------------------------------------------------
        // INITIALIZATION OPTIONS
        // --------------------------------------------------------------------------------------------------------------------

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        {
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            // Replaces the SDP media negotiation defaults with the MnsDefaults constant chosen for
            // this system; the builder's other media negotiation settings are left untouched.
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.UNIFY_HIPATH_3000);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        }

        // The edited initialization options reach the preset builder here, before the pages
        // section runs.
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
            // Only the AOR user info and AOR host adjustments are set here. No registrar IRI
            // adjustment is chosen, so the AOR host follows a registrar IRI whose handling stays
            // as the registration builder starts with it.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        // Both sections must be in the preset builder before build() below assigns INSTANCE.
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
    private SipSystemUnifyHipath3000Preset() {
    }
}
