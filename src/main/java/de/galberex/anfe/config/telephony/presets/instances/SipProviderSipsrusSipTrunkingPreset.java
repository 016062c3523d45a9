/*
 * Builds one fixed SIP-provider preset during class initialization and returns it through
 * getInstance. Only pages are changed, and no initialization options are set. The interconnection
 * is a hidden TRUNK. The registration AOR user and host are tied to the authentication user name
 * and the registrar IRI. The proxy IRI follows the registrar. No registrar IRI, proxy IRI or
 * remote domain is set, so the adjustments follow whatever the registration page holds.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

/**
 * Cannot be instantiated; exposes only the preset in INSTANCE.
 */
public final class SipProviderSipsrusSipTrunkingPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        // Started from the SIP-provider factory with a fixed identifier name, a label and the flag
        // false.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("64FCCBD6-5EF2-4654-800A-44BAC2C65FE7"),
                "SIPSRUS SIP Trunking",
                false);

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        // The type is TRUNK rather than REGISTRATION, and the page is marked not visible.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                .newBuilder();
        // No registrar IRI is set here, so the AOR host adjustment depends on the registrar IRI
        // held on this page from elsewhere.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // The proxy IRI is adjusted from the registration registrar, so it shares its source with
        // the AOR host above.
        proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Assigned once, after the three page builders have been written back.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private SipProviderSipsrusSipTrunkingPreset() {
    }
}
