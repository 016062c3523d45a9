/*
 * Builds one SIP system TelephonyStackPreset during class initialization and returns it from
 * getInstance. Unlike the other presets here, it leaves the initialization options as
 * newSipSystemInstance provides them and changes only the pages. Those get a trunk interconnection
 * and registration address-of-record adjustment, built and set back on the preset builder before
 * the final build.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.AnotherAnynodeUtils;

/**
 * The {@link TelephonyStackPreset} instance for another anynode.
 */
public final class SipSystemAnynodePreset {

    /**
     * Set once in the static block and shared by every caller.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The name is the shared AnotherAnynodeUtils.NAME constant rather than a literal, so this
        // preset and any code using that constant refer to the same value.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(AnotherAnynodeUtils.NAME, "Another anynode");

        // The page builder must be built and set on the preset builder, or these changes are lost.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The address-of-record user part comes from the authentication user name and the host
        // from the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Any exception above makes class initialization fail.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class only provides the shared instance.
     */
    private SipSystemAnynodePreset() {
    }
}
