/*
 * Builds a SIP-system telephony stack preset once, at class initialization, and returns it from
 * getInstance. Only page options are changed; the initialization options stay as the preset
 * builder starts with them. The local SIP domain, SIP interconnection and SIP registration page
 * options are each reopened from the pages builder, changed, built and set back. The pages then go
 * into the preset before INSTANCE is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Holds the preset for SIP systems with the name {@code UC Application}.
 */
public final class SipSystemUcApplicationPreset {

    /**
     * Assigned exactly once by the static block; all getInstance calls share this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts a SIP-system preset under a fixed name made from a constant string, with the
        // label shown for it.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("54E3E404-A48A-4BB0-B395-B0CDF2EFADE9"), "UC Application");

        // --------------------------------------------------------------------------------------------------------------------
        // PAGES OPTIONS
        // --------------------------------------------------------------------------------------------------------------------

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        {
            final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();
            // Applies the local SIP domain settings for REGISTRAR, REGISTRATION and TRUNK
            // interconnections. The next call makes the page visible for the same three types, so
            // whichever of them is chosen, the setting is both used and shown.
            localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRAR, SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
            localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRAR, SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());
        }

        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // Preselects TRUNK as the interconnection type, which is one of the three types the
            // local SIP domain page covers above.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The registrar IRI follows the remote SIP domain, the AOR user info follows the
            // client authentication user name, and the AOR host follows that registrar IRI, so the
            // host is derived from the domain in two steps.
            sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        // Puts the pages into the preset builder; this must precede the build() call that assigns
        // INSTANCE.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // --------------------------------------------------------------------------------------------------------------------

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same preset each time; the first use of the class triggers its construction.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Hidden constructor.
     */
    private SipSystemUcApplicationPreset() {
    }
}
