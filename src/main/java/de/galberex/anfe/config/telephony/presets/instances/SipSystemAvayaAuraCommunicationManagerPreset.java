/*
 * Builds one TelephonyStackPreset for a SIP system in the static initializer and hands that same
 * object out through getInstance. The preset builder is created with a fixed name and label, and
 * then two sections are edited in turn. In the initialization options, the SIP transport layer
 * receives a SiptpDefaults constant. In the pages options, the interconnection type becomes TRUNK
 * and the registration page gets its AOR user info and host auto adjustments. Each level works the
 * same way: take a builder from the value its parent builder holds now, change it, build it, and
 * write it back with the matching setter before the parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.siptp.SiptpDefaults;

/**
 * Preset for Avaya Aura® Communication Manager.
 */
public final class SipSystemAvayaAuraCommunicationManagerPreset {

    /**
     * Assigned exactly once, in the static block; being static final, every getInstance call
     * returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder;
        presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("D125240D-F14F-4678-9C3B-4416E9216408"), "Avaya Aura\u00c2\u00ae Communication Manager");

        InitializationOptions.Builder initializationBuilder;
        initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
            {
                SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                {
                    // This is the only setter called on the transport builder in this preset; the
                    // defaults constant is applied as a whole rather than field by field.
                    sipTransportOptionsBuilder.setDefaults(SiptpDefaults.AVAYA_ACM);
                }
                // The transport result must be stored in the SIP options builder before that
                // builder is built, or the change is lost at the next level up; writes travel from
                // the innermost builder outward.
                sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
            }
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        // presetBuilder.getInitialization() only supplied the starting value, so the edited
        // initialization reaches the preset through this setter alone.
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder;
        pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP interconnection
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder;
            sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // SIP registration
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder;
            sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // Both AOR parts are set explicitly. The user info part follows the client
                // authentication credentials user name, and the host follows the registrar IRI of
                // the registration page.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // build runs only after both setInitialization and setPages, so the stored preset carries
        // both edited sections.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Does no work per call; it returns the preset built during class initialization.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Private so the class cannot be instantiated; it exists only to hold the shared preset.
     */
    private SipSystemAvayaAuraCommunicationManagerPreset() {
    }
}
