/*
 * Builds one SIP-system telephony stack preset at class load and returns it from getInstance. The
 * static block names the preset with a fixed UUID and a label and sets only the SIP user agent
 * defaults, to CISCO, in the initialization options; media negotiation is not touched. On the
 * pages it sets the SIP interconnection type to TRUNK and the registration AOR auto adjustments,
 * then builds INSTANCE.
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
import de.galberex.xzwo.sipua.SipuaDefaults;

/**
 * {@link TelephonyStackPreset} instance.
 *
 */
public final class SipSystemCiscoCallManagerExpressPreset {

    /**
     * Assigned once at the end of the static block, so getInstance never sees it unassigned.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Returns the single preset built at class load.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The UUID name and label are what set this preset apart from the other two Cisco presets,
        // which build the same options.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("3FF89DAD-5B4A-4EC8-901B-BC5994951DAB"),
                "Cisco Unified Communications Manager Express");

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // Only the SIP user agent defaults change here. The media negotiation options keep
            // whatever the initialization builder holds, unlike the C4B presets.
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.CISCO);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());

        // Each page builder is built and set back, and setPages moves the edits into the preset
        // before the final build.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // TRUNK, with the page visibility left unchanged.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The AOR user info is taken from the client authentication user name and the AOR host
            // from the registrar IRI.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                    SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                    SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built last, so INSTANCE includes both the initialization and the pages set above.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Private and empty; the class only holds the static preset.
     */
    private SipSystemCiscoCallManagerExpressPreset() {
    }

}
