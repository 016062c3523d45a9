/*
 * Builds one fixed SIP-provider preset during class initialization and returns it through
 * getInstance. Only pages are changed. The remote SIP domain comes from a helper. The
 * interconnection is a hidden TRUNK. Client authentication is applied to and shown for TRUNK
 * interconnections. The registration AOR user and host follow the authentication user name and
 * registrar IRI. The proxy gets a fixed IRI that differs from the remote domain IRI. Each page
 * builder is derived from the options already held, then built and written back before the pages
 * and the preset are built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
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
public final class SipProviderSoTelSipTrunkPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        // Started from the SIP-provider factory with a fixed identifier name, a label and the flag
        // false.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("CA6FD5D8-0D04-42C0-B064-10B98DDA5DA9"),
                "SoTel (SIP Trunk)",
                false);

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                .newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        // Fixed to TRUNK with the page marked not visible; the client authentication settings
        // below name the same type.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication()
                .newBuilder();
        // Authentication is both applied and shown for TRUNK. If the interconnection type above
        // changes, these two calls must change with it or authentication no longer matches the
        // chosen type.
        clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                .newBuilder();
        // No registrar IRI is set, so the AOR host follows whatever registrar IRI the registration
        // page already holds.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // A fixed proxy IRI on a different host from the remote SIP domain. No auto-adjustment is
        // set here, unlike the proxy in other presets.
        proxyPageOptionsBuilder.setIri("sip:termination2.sotelips.net");
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Assigned once, after all five page builders have been written back.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // The remote domain IRI, which differs from the proxy host above; the second setIri
        // argument is true.
        return SipDomainOptions.Builder.newInstance().setIri("sip:sotelips.net", true).build();
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private SipProviderSoTelSipTrunkPreset() {
    }
}
