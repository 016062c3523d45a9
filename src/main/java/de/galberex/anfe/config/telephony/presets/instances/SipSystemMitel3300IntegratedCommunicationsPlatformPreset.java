/*
 * Builds the preset for the Mitel 3300 Integrated Communications Platform once, at class
 * initialization, under a fixed name literal, and returns it from getInstance. Its static block
 * edits the interconnection and SIP registration pages in a separate pages builder and installs
 * that on the preset before building it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemMitel3300IntegratedCommunicationsPlatformPreset {
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder=TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("8CD29457-7D21-4092-9A78-226E52843A3E"),
                "Mitel 3300 Integrated Communications Platform"
        );

        final var pagesOptionsBuilder=presetBuilder.getPages().newBuilder();

        {
            final var sipInterconnectionPageOptionsBuilder=pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // Only the type is set here, so the page's visibility stays as the pages builder
            // supplied it, unlike the Teams SBC presets, which hide it.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final var sipRegistrationPageOptionsBuilder=pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The address-of-record user part is derived from the client authentication user name,
            // and its host from the registrar IRI.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE=presetBuilder.build();
    }

    private SipSystemMitel3300IntegratedCommunicationsPlatformPreset() {
    }
}
