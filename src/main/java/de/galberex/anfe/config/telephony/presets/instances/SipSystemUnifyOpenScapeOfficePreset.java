/*
 * Builds one telephony stack preset for a SIP system during class initialization and returns that
 * same object from getInstance. Unlike a preset that also selects SDP negotiation defaults, this
 * one changes only the SIP user agent media flags among the initialization options. It then sets
 * the interconnection type and the registration auto-adjustments among the page options. Each
 * nested builder is built and stored into its parent before the parent is built, and the preset is
 * built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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
import de.galberex.xzwo.sipua.SipuaMediaFlag;

public final class SipSystemUnifyOpenScapeOfficePreset {

    /**
     * Assigned once, at the end of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("45152381-F6F7-4690-BB99-2FA233F305FC"),
                "Unify OpenScape Office");

        // The media negotiation options are not touched, so they stay as the preset builder
        // supplies them.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // These are the same four media flags, passed in one varargs call, that another preset
            // in this package sets; edit the list here to change this preset alone.
            sipUserAgentOptionsBuilder.setMediaFlags(
                    SipuaMediaFlag.OUTGOING_OFFER_IN_EVERY_INVITE,
                    SipuaMediaFlag.OUTGOING_OFFER_IN_UPDATE,
                    SipuaMediaFlag.OUTGOING_OFFER_IN_PRACK,
                    SipuaMediaFlag.INCOMING_OFFER_IN_UPDATE);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            // Stores the initialization only after the user agent options were written into
            // initializationBuilder on the line above, so the built value carries them.
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP Interconnection

            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

            // The type is set to TRUNK, and the page's visibility is left at whatever the builder
            // already holds.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            // SIP Registration

            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

            // The user part comes from the client authentication user name and the host from the
            // registrar IRI, the same pair used by every preset in this package.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built last, so that both the initialization and page changes above are included.
        INSTANCE = presetBuilder.build();
    }

    private SipSystemUnifyOpenScapeOfficePreset() {
        // prevent instantiation
    }

}
