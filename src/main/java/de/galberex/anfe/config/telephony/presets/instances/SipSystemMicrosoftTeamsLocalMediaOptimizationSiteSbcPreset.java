/*
 * Builds the preset for the Microsoft Teams Local Media Optimization site SBC once, at class
 * initialization, and returns it from getInstance. Its page changes match the proxy SBC preset: a
 * hidden interconnection page fixed to TRUNK, and a SIP registration page whose address of record
 * adjusts itself. Everything else stays as the SIP system builder provides it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsLocalMediaOptimizationSideSbcUtils;

public final class SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset {
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder=TelephonyStackPreset.Builder.newSipSystemInstance(
                MicrosoftTeamsLocalMediaOptimizationSideSbcUtils.NAME,
                "Microsoft Teams (Local Media Optimization) Site SBC"
        ).setObjectCommentProposal("Microsoft Teams Site SBC");

        // Changes collect in this pages builder and reach the preset only through the setPages
        // call after both sections.
        final var pagesOptionsBuilder=presetBuilder.getPages().newBuilder();

        {
            final var sipInterconnectionPageOptionsBuilder=pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // Fixing the type and hiding the page leaves TRUNK as the only interconnection this
            // preset configures.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final var sipRegistrationPageOptionsBuilder=pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The address-of-record user info follows the client authentication user name, and the
            // host follows the registrar IRI.
            sipRegistrationPageOptionsBuilder.
                    setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.
                            BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.
                    setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.
                            BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE=presetBuilder.build();
    }

    private SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset() {
    }
}
